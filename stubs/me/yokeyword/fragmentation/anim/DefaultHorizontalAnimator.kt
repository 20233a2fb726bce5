// Stand-in for Fragmentation's DefaultHorizontalAnimator: pages slide sideways, using the framework's slide animations.
package me.yokeyword.fragmentation.anim

class DefaultHorizontalAnimator : FragmentAnimator(
    android.R.anim.slide_in_left,
    android.R.anim.slide_out_right,
    android.R.anim.slide_in_left,
    android.R.anim.slide_out_right
)
