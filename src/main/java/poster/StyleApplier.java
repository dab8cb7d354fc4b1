package poster;

import design.Design;
import vn.f_2;
import zn.o;

public class StyleApplier implements o<Design,Design> {

    public TemplateStyler processor;

    public StyleApplier(TemplateStyler processor) {
        this.processor = processor;
    }

    /**
     * A null processor passes the design through unchanged rather than failing.
     */
    @Override
    public Design apply(@f_2 Design output) throws Exception {
        if(processor != null) return processor.process(output);
        return output;
    }

    public void setProcessor(TemplateStyler processor) {
        this.processor = processor;
    }
}
