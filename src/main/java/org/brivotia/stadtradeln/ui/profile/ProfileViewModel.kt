package org.brivotia.stadtradeln.ui.profile

import androidx.lifecycle.ViewModel

/**
 * ProfileFragment keeps its state in MainActivityViewModel; this one holds nothing.
 */
class ProfileViewModel : ViewModel()
