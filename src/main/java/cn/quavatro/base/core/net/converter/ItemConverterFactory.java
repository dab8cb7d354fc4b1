/*
 * Retrofit converter factory that sends responses whose declared type is a ResultItemsModel class
 * to ItemResponseConverter and leaves every other type to later factories. A null Gson falls back
 * to a new instance, and the BeanFactory is passed on to each converter it creates.
 */
package cn.quavatro.base.core.net.converter;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.factory.BeanFactory;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ItemConverterFactory extends Converter.Factory {

    public static ItemConverterFactory create(BeanFactory beanFactory) {
        return new ItemConverterFactory(new Gson(),beanFactory);
    }

    public static ItemConverterFactory create(Gson gson, BeanFactory beanFactory) {
        return new ItemConverterFactory(gson,beanFactory);
    }

    private Gson gson;
    private BeanFactory mBeanFactory;

    public ItemConverterFactory(Gson gson, BeanFactory beanFactory) {
        this.gson = null == gson ? new Gson() : gson;
        this.mBeanFactory = beanFactory;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only a raw Class is matched, so a parameterized type returns null here; subclasses of
        // ResultItemsModel also match through isAssignableFrom.
        if(type instanceof Class && ResultItemsModel.class.isAssignableFrom((Class<?>)type)){
            return new ItemResponseConverter(gson,mBeanFactory);
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are not handled here; the call defers to the base class.
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

}
