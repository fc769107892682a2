/*
 * Wraps AuthViewModel.logout() as a plain no-argument function value, for callers that expect a
 * callback.
 */
package com.soldadex.app.ui.profile

import com.soldadex.app.ui.auth.AuthViewModel

class LogoutAction(private val authViewModel: AuthViewModel) : () -> Unit {
        override fun invoke() {
            authViewModel.logout()
        }
    }
