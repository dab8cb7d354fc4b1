package mapper;

import app.drawing.design.Design;
import app.geometry.DensityUtil;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;

/**
 * Passes on a deep copy of the design, so the steps after it never change the caller's data.
 */
public class BeanMapper implements Function<Design, Design> {
    @Override
    public Design apply(@NonNull Design design) throws Exception {
        return DensityUtil.copyDesign(design);
    }
}
