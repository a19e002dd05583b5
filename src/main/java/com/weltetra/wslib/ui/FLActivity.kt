package com.weltetra.wslib.ui

import com.weltetra.wslib.databinding.ActivityFlBinding

/**
 * A page that hosts one fragment: subclasses add it to the container R.id.frameLayout.
 */
open class FLActivity : BaseActivity<ActivityFlBinding>()
