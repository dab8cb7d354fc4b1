package media;

/**
 * The empty slot at the end of a picker's media list, where the user picks an image of their own.
 */
public class MediaPlaceholder {
}
