/*
 * Builds one Retrofit client for the server address held by DataTransfer and hands out service
 * implementations, cached per interface. init builds an OkHttpClient with 60-second connect, read
 * and write timeouts, a header interceptor and a logging interceptor, then creates mRetrofit with
 * DataTransfer's Gson. logic creates one Retrofit proxy per interface class and caches it in
 * mLogics. Both constructors call init, so mRetrofit is ready before logic can be called.
 */
package cn.zalronor.fl.network;

import android.util.Log;

import cn.zalronor.fl.common.DataTransfer;
import cn.zalronor.fl.network.util.IApiLogic;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiLogic implements IApiLogic {
    public Retrofit mRetrofit;
    /**
     * Maps a service interface to its Retrofit proxy; created on first logic call and cleared on
     * each init.
     */
    private Map<Class, Object> mLogics;
    private final static String TAG = "ApiLogic";

    public ApiLogic() {
        this(null);
    }

    public ApiLogic(Class aClass) {
        init();
    }

    public static String formatDate(Date date) {
        return null;
    }


    @Override
    public void register(Object object) {

    }

    public void init() {
        // Clearing is needed because cached proxies belong to the previous Retrofit and would keep
        // using its old client and base URL.
        if (mLogics != null) mLogics.clear();

        // 定义公共的拦截器
        Interceptor authLineOperaterInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // The token is read on every request, so a new or cleared token applies to later
                // calls without rebuilding the client.
                String token = DataTransfer.data().getToken();
                if (token != null) {
                    // With a token of "abc" the request gets the header "Authorization: Bearer
                    // abc"; with no token the request goes out unchanged.
                    builder.addHeader("Authorization", "Bearer " + token);
                }
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        };


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

            @Override
            public void log(String message) {
                Log.i("RetrofitLog", "retrofitBack = " + message);
            }
        });
        // 设置日志的运行级别，在OKHTTP请求时，会通过当前的日志运行级别进行日志的打印
        logging.setLevel(DataTransfer.data().isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // 初始化OkhttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60 , TimeUnit.SECONDS).writeTimeout(60 , TimeUnit.SECONDS).addInterceptor(authLineOperaterInterceptor)
                .addInterceptor(logging).build();      // 构建出目前所有网络操作的基础

        // 设置公共的Retrofit对象
        mRetrofit = new Retrofit.Builder()
                .baseUrl(DataTransfer.data().getMobileServer())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(DataTransfer.data().getGson()))
                .build();
    }

    @Override
    public <T> T logic(Class<T> aClass) {
        if (mLogics == null) mLogics = new HashMap<>();
        Object obj = mLogics.get(aClass);
        if (obj == null) {
            obj = mRetrofit.create(aClass);
            mLogics.put(aClass, obj);
        }
        // The unchecked cast holds because every map entry was created by mRetrofit.create for its
        // own key class.
        return (T) obj;

    }

    @Override
    public void unregister(Object object) {
    }
}
