/*
 * Wraps an optional TemplateStyler as an RxJava Function over Design, so styling can run as a
 * reactive map step; with no styler set, each design passes through unchanged.
 */
package poster;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import app.drawing.design.Design;

public class StyleApplier implements Function<Design,Design> {

    public TemplateStyler processor;

    public StyleApplier(TemplateStyler processor) {
        this.processor = processor;
    }

    @Override
    public Design apply(@NonNull Design output) throws Exception {
        if(processor != null) return processor.process(output);
        return output;
    }

    public void setProcessor(TemplateStyler processor) {
        this.processor = processor;
    }
}
