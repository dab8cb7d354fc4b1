package app.design;

import app.drawing.design.Design;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;
import resource.ResourceGroups;

/**
 * Optionally rewrites a design through a ResourceGroups processor, as DrawingDataProcessor does
 * for drawing data. Without one, the design passes through unchanged.
 */
public class DesignDataProcessor implements Function<Design, Design> {
    public ResourceGroups processor;

    public DesignDataProcessor() {
    }

    public DesignDataProcessor(ResourceGroups processor) {
        this.processor = processor;
    }

    @Override
    public Design apply(@NonNull Design design) throws Exception {
        if (this.processor != null) {
            return this.processor.applyTo(design);
        }
        return design;
    }
}
