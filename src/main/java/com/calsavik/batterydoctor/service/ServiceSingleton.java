/*
 * Stateless singleton holder with a private constructor and no members.
 */
package com.calsavik.batterydoctor.service;

public final class ServiceSingleton {
    public static final ServiceSingleton INSTANCE = new ServiceSingleton();

    private ServiceSingleton() {
    }
}
