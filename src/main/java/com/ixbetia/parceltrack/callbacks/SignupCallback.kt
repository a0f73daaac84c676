/*
 * After a sign-up reply with status exactly 200 it logs in with the credentials it was built with;
 * any other status is routed into onFailure, so refusals and network errors show the same sign-in
 * failure message.
 */
package com.ixbetia.parceltrack.callbacks

import com.ixbetia.parceltrack.R
import com.ixbetia.parceltrack.fragments.LoginFragment
import com.ixbetia.parceltrack.fragments.SignupFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException

/** After POST users/signup: logs in with the same credentials, or shows the failed sign-up. */
class SignupCallback(
    private val fragment: SignupFragment,
    private val email: String,
    private val password: String,
    private val client: OkHttpClient
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // Only the status code is needed; closing first releases the connection and the code stays
        // readable.
        response.close()
        // Other success codes, such as 201, count as refused.
        if (response.code == 200) {
            LoginFragment.login(fragment, email, password, client)
        } else {
            onFailure(call, IOException("sign-up refused: " + response.code))
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        LoginFragment.showFailure(fragment, R.string.sign_in_not_successful_header, R.string.sign_in_not_successful_message)
    }
}
