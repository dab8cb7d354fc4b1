package app.model.media;

import java.io.Serializable;

/**
 * A blank gap row in a media list, shown by SpacerCell across the whole row.
 */
public class SpacerItem implements Serializable {
}
