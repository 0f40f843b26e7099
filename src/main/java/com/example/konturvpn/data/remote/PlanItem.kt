/*
 * One entry of getPlans; the snake_case properties match JSON keys without annotations.
 */
package com.example.konturvpn.data.remote

data class PlanItem(
    val id: Int,
    val name: String,
    val price_rub: Int,
    val duration_days: Int
)
