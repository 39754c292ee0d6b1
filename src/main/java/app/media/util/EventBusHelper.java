package app.media.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 事件总线帮助类
 */
public class EventBusHelper {

    /**
     * 注册，如果已经注册则不执行注册
     *
     * @param target 需要注册的对象
     */
    public static void registerIfNeeded(Object target) {
        // The registration check runs first, so calling this twice for the same target registers
        // it only once.
        if (!EventBus.getDefault().isRegistered(target)) {
            EventBus.getDefault().register(target);
        }
    }

    /**
     * 解除注册事件
     *
     * @param target 需要解除注册的对象
     */
    public static void unregisterEvent(Object target) {
        EventBus.getDefault().unregister(target);
    }

    /**
     * 发送事件
     *
     * @param object 需要发送的事件
     */
    public static void postEvent(Object object) {
        EventBus.getDefault().post(object);
    }
}
