/*
 * Closes the delete-account dialog by clearing its shared visibility flag, then asks the auth view
 * model to delete the account.
 */
package com.soldadex.app.ui.profile

import androidx.compose.runtime.MutableState
import com.soldadex.app.ui.auth.AuthViewModel

 private open class ConfirmDeleteAccountAction(
    private val authViewModel: AuthViewModel,
    private val showDeleteAccountDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDeleteAccountDialog.value = false
        authViewModel.deleteAccount()
    }

}
