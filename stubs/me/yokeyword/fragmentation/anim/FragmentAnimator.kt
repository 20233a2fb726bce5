// Stand-in for Fragmentation's FragmentAnimator: the anim resources of a start and its pop.
package me.yokeyword.fragmentation.anim

open class FragmentAnimator(
    val enter: Int = 0,
    val exit: Int = 0,
    val popEnter: Int = 0,
    val popExit: Int = 0
)
