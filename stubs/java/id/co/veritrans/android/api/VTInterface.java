/* Stand-in for the Veritrans SDK's VTInterface: ITokenCallback, told the token or the error of a token request. */
package id.co.veritrans.android.api;

import id.co.veritrans.android.api.VTModel.VTToken;

public interface VTInterface {

    interface ITokenCallback {
        void onSuccess(VTToken token);

        void onError(Exception e);
    }
}
