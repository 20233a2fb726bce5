package com.privovio.android_backend.request

/** Sealed class 之下只有兩個 subclass, guest or member。在 api 之下 AppId 必填, Guid 與 AuthToken 僅 member 必填。這裡使用繼承來實作 */
sealed class ApiParam
