package media;

/**
 * Details that an ad platform attaches to a status change of a shown ad
 * ({@code InterstitialListener.onStatusChange}). The listeners read only the index and status
 * passed beside it.
 */
public class MediaStatus {
}
