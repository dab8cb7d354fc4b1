package mapper;

import java.util.ArrayList;

import app.config2.UserDataHelper;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;

/**
 * Turns a resource type ("sticker", "font", "layer"...) into every resource of that type kept in
 * the signed-in user's space, newest first.
 */
public class TypeMapper implements Function<String, ArrayList> {

    @Override
    public ArrayList apply(@NonNull String type) throws Throwable {
        UserDataHelper helper = UserDataHelper.getInstance();
        return helper.getResourceSpaces(type, 0, helper.countResourceSpaces(type), 0);
    }
}
