/*
 * Gives user plugins empty login, logout and exit, so a subclass overrides only the calls it needs
 * but must still implement isSupportMethod itself.
 */
package com.belsavo.sdk.listener.impl;

import com.belsavo.sdk.listener.IUser;

/**
 * <pre>
 *     desc   : 登录抽象类，给我们的用户类用户简化操作
 * </pre>
 */
public abstract class XQUserAdapter implements IUser {
    @Override
    public abstract boolean isSupportMethod(String methodName);

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }
}
