package server;

import java.io.IOException;

/**
 * Part of the replacement of the app's servers (see Server): one group of the app's calls. Answers
 * null where the request is not one of its calls.
 */
public interface Calls {

    Answer answer(Request request) throws IOException;
}
