package cn.zalronor.fl.network.util;

/**
 * Gives a screen its network services; the screen registers while it is started.
 */
public interface IApiLogic {

    void register(Object object);

    void unregister(Object object);

    <T> T logic(Class<T> aClass);
}
