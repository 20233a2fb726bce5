// Stand-in for the maker's absent loginlibrary: its Koin modules, empty because the stand-in sign-in needs no injected parts.
package com.privovio.loginlibrary.di

import org.koin.dsl.module

val memberProfileCacheModule = module { }

val loginServiceModule = module { }

val loginSharedPreferencesModule = module { }

val visitBindRepositoryModule = module { }

val visitBindViewModelModule = module { }
