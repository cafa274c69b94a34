package app.util;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkGo callback whose body is JSON read by Gson into {@code T}, the type argument the subclass
 * gives, e.g. {@code new JsonCallback<EpgInfo>() {...}}.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try (ResponseBody body = response.body()) {
            return body == null ? null : new Gson().fromJson(body.charStream(), type);
        }
    }
}
