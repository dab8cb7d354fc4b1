/*
 * Obtains the ProducerService implementation from ApiClient each time it is requested.
 */
package app.producer;

import app.api.ApiClient;

final public class ProducerServiceProvider {

    public static ProducerService getProducerService() {
        return ApiClient.create(ProducerService.class);
    }
}
