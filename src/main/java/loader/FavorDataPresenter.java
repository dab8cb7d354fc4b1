package loader;

import app.loader.PosterListLoader;

/**
 * Loads the posters of a favourite bucket ("dataloader://execute/user_favor_poster?...&fid=ID")
 * from the local store, a page at a time.
 */
public class FavorDataPresenter extends PosterListLoader {
}
