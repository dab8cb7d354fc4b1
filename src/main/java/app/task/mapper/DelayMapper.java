package app.task.mapper;

import vn.f_2;

import zn.o;

public class DelayMapper implements o {

    public final long delayMillis;

    public DelayMapper(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Returns the input unchanged. An interrupt or a negative delay ends the wait silently.
     */
    @Override
    public Object apply(@f_2 Object object) throws Exception {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception ignored) {
        }
        return object;
    }
}
