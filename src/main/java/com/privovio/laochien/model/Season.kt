/*
 * The four calendar quarters, declared in order from Q1 to Q4.
 */
package com.privovio.laochien.model

enum class Season {
    Q1,
    Q2,
    Q3,
    Q4;
}
