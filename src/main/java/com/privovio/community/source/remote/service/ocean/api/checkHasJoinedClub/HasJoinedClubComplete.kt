/*
 * Result of the club-membership check; the join flag stays nullable.
 */
package com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub

data class HasJoinedClubComplete(
        val isJoin: Boolean?
)
