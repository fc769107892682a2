/*
 * Adapts the edit-profile callback into a no-argument function object that forwards each call.
 */
package com.soldadex.app.ui.profile

internal class ProfileEditClick(
    private val onEditProfile: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onEditProfile()
    }
}
