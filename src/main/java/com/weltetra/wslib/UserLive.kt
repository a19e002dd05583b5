package com.weltetra.wslib

import androidx.lifecycle.MutableLiveData

/**
 * The signed-in user's VIP state, filled by LoginUtils.getUserInfo; null while unknown or signed
 * out.
 */
val vipInfo: MutableLiveData<LoginUtils.VipInfo?> = MutableLiveData()

/**
 * The signed-in user's details as the backend sent them.
 */
val userData: MutableLiveData<LoginUtils.UserData?> = MutableLiveData()

/**
 * The sign-in reply of the current user.
 */
val loginInfo: MutableLiveData<LoginUtils.UserInfo?> = MutableLiveData()
