/*
 * Process-wide holder of one PaymentFactory and of the payment and SNS services it builds once, in
 * the constructor. init loads the factory class by name through reflection and replaces the
 * instance unless that same class is already installed. The static service getters read the
 * instance without a null check, so init must run before them.
 */
package jp.obdelor.webqroom.d;

import android.content.Intent;

import jp.obdelor.webqroom.c.Notification;

/**
 * Hands out the services of the platform SDK that {@link #init(String)} names.
 */
public final class PaymentManager {
    private static PaymentManager instance;

    private final PaymentFactory factory;
    private final PaymentService paymentService;
    private final SnsService snsService;

    private PaymentManager(PaymentFactory factory) {
        this.factory = factory;
        this.paymentService = factory.createPaymentService();
        this.snsService = factory.createSnsService();
    }

    /**
     * @param factoryClassName the {@link PaymentFactory} class to build the services with
     */
    public static synchronized void init(String factoryClassName) {
        // Calling init again with the same class name keeps the services already built.
        if (instance != null && instance.factory.getClass().getName().equals(factoryClassName)) {
            return;
        }
        try {
            // Needs a public no-argument constructor; any failure is wrapped in
            // IllegalArgumentException.
            instance = new PaymentManager((PaymentFactory) Class.forName(factoryClassName).newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("No payment factory: " + factoryClassName, e);
        }
    }

    public static PaymentManager getInstance() {
        return instance;
    }

    public Notification getNotification(Intent intent) {
        return factory.getNotification(intent);
    }

    public static PaymentService getPaymentService() {
        return instance.paymentService;
    }

    public static SnsService getSnsService() {
        return instance.snsService;
    }
}
