// Stand-in for the maker's absent loginlibrary: a sign-in analytics event with a Chinese name.
package com.privovio.loginlibrary.module.variable.event.chinese

import com.privovio.loginlibrary.module.log.LoginEvent

class LoginChineseEvent(name: String, parameters: Map<String, String> = emptyMap()) : LoginEvent(name, parameters)
