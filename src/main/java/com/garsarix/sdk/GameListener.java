/*
 * Groups the callback interfaces the SDK uses to report init, login, payment and raw HTTP results
 * back to its callers.
 */
package com.garsarix.sdk;

import com.garsarix.sdk.data.UserInfo;

import java.io.IOException;

public class GameListener {

    public interface IInitListener {
        void initSuccess(String msg);

        void initFail(String msg);
    }

    public interface ILoginListener {
        void loginSuccess(UserInfo userInfo);

        /**
         * The UserInfo may be null, as when BindEmailTask rejects its input before sending.
         */
        void loginFail(UserInfo userInfo);

        void loginUnKnowException();
    }

    public interface IPayListener {
        void paySuccess(String msg);

        void payFail(String msg);
    }

    public interface IRequestListener {
        void requestSuccess(String json);

        void requestFail(IOException e);
    }
}
