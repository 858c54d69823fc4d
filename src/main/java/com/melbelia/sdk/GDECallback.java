package com.melbelia.sdk;

import com.melbelia.sdk.data.model.UserModel;

/**
 * The callbacks through which the SDK reports init, login and pay results to the game.
 */
public class GDECallback {

    public interface IInitCallback {
        void initSuccess(String msg);

        void initFail(String msg);
    }

    public interface ILoginCallBack {
        void loginSuccess(UserModel user);

        /** user carries the server's error message. */
        void loginFail(UserModel user);

        /** The server could not be reached. */
        void loginError();
    }

    public interface IPayCallBack {
        void paySuccess(String msg);

        void payFail(String msg);

        void payClose(String msg);

        void payError(String msg);
    }
}
