/*
 * Callbacks a picker uses to cancel, deliver a result map and finish.
 */
package selection;

import java.util.HashMap;

public interface PickerCallback {

    void onCancel();

    void deliverResult(HashMap map);

    /**
     * 结束选择流程
     */
    void finish();
}
