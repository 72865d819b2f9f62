/*
 * Integer channel mode codes: 0 for the world channel, 1 for team.
 */
package com.torvinor.module.voice.constant

object VOXTeamMode {
  /** 世界频道 */
  const val WORLD = 0

  /** 团队频道 */
  const val TEAM = 1
}
