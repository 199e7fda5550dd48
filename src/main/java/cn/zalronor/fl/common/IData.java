package cn.zalronor.fl.common;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatDelegate;

import cn.zalronor.fl.network.util.IApiLogic;

import com.google.gson.Gson;

public interface IData {

    /**
     * debug 包为 true
     */
    public boolean isDebug();

    /**
     * testing 包为 true
     */
    public boolean isTesting();

    /**
     * 获取 Token
     */
    public String getToken();

    /**
     * Token 失效时调用
     */
    public void onTokenInvalid(Context context);

    /**
     * Gson 全局使用同一个对象
     */
    public Gson getGson();

    /**
     * 获取接口请求方法类
     */
    public IApiLogic getApiLogic(Class clazz);

    /**
     * 转换图片链接
     */
    public String convertImageUrl(String url);

    /**
     * 获取 Application Context
     */
    public Context getApplicationContext();

    /**
     * 图片最大尺寸
     */
    public int getImageMaxSize();

    /**
     * 裁剪图片最大尺寸
     */
    public int getImageCropMaxSize();

    /**
     * 外部存储图片路径
     */
    public String getExternalPathImages();

    /**
     * 图片占位符（没加载到时、加载失败时，显示的图片）
     */
    public int getImgPlaceHolder();

    /**
     * 默认头像
     */
    public int getImgAvatarDefault();

    /**
     * 应用请求的服务器地址
     */
    public String getMobileServer();

    /**
     * 重写 Factory2 对象方法，便于统一处理
     */
    public LayoutInflater.Factory2 getLayoutInflaterFactory(final AppCompatDelegate delegate);

}
