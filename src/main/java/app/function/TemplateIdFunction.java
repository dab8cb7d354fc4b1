package app.function;

import app.config2.PosterDatabase;

import zn.o;

import vn.f_2;

public class TemplateIdFunction implements o<Long, String> {
    @Override
    public String apply(@f_2 Long id) throws Exception {
        // Null or negative IDs are rejected, but zero still reaches the database lookup.
        if( id == null || id < 0){
            throw new Exception("Invalid ID");
        }
        return PosterDatabase.getInstance().getWorkData(id);
    }
}
