/*
 * Hands out a new EventService backed by the shared Retrofit service.
 */
package psy.brian.com.psychologist.network.api;

/**
 * 服务工厂方法
 */
public class EventServiceFactory {
    public static EventService create() {
        return new EventServiceImpl();
    }
}
