package com.weltetra.wslib.net.model

import androidx.lifecycle.ViewModel

/**
 * Base of the library's view models.
 */
open class BaseViewModel : ViewModel()
