package cn.quavatro.xinyu.module.plugin.producer;

/**
 * A poster could not be produced: invalid drawing data, an unknown producer, or a failed request.
 */
public class ProducerException extends Exception {

    public ProducerException(String message) {
        super(message);
    }

    public ProducerException(Throwable cause) {
        super(cause);
    }
}
