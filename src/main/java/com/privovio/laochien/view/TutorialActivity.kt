/*
 * Steps through four full-screen tutorial images, one per tap, and after the last one opens
 * MainActivity and finishes itself. setView and the tap handler share the index field, which picks
 * the image from imgList.
 */
package com.privovio.laochien.view

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.privovio.laochien.R

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import timber.log.Timber

class TutorialActivity : BaseActivity() {

    var index = 0 //index from 0 to 3

    private val imgList = mutableListOf<Int>(R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03, R.drawable.tutorial_04)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        setView()
        setListener()
    }

    private fun setView(){
        findViewById<ImageView>(R.id.imgv_bg).setImageResource(imgList[index])
    }

    private fun setListener(){
        findViewById<ImageView>(R.id.imgb_i_know).setOnClickListener {
            // With four images lastIndex is 3: taps one to three move index to 1, 2 and 3, and the
            // fourth tap leaves for MainActivity.
            if( index == imgList.lastIndex ){
                Timber.d("go MainActivity")
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }else{
                index += 1
                findViewById<ImageView>(R.id.imgv_bg).setImageResource(imgList[index])
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Set horizontal animation
        return DefaultHorizontalAnimator()
    }

}
