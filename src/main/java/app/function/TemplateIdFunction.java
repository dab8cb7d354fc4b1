/*
 * Maps a work id to its stored data string from PosterDatabase, rejecting null or negative ids;
 * zero is let through.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import app.config2.PosterDatabase;



public class TemplateIdFunction implements Function<Long, String> {
    @Override
    public String apply(@NonNull Long id) throws Exception {
        if( id == null || id < 0){
            throw new Exception("Invalid ID");
        }
        return PosterDatabase.getInstance().getWorkData(id);
    }
}
