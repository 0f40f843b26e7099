/*
 * Rebuilds the plans list on every emitted list: clears the container, then shows either a gray
 * empty-state message or one item per plan.
 */
package com.example.konturvpn.ui

import android.widget.TextView
import com.example.konturvpn.R
import com.example.konturvpn.data.remote.PlanItem
import kotlinx.coroutines.flow.FlowCollector

internal class PlansCollector(
    private val activity: MainActivity
) : FlowCollector<List<PlanItem>> {
    override suspend fun emit(value: List<PlanItem>) {
        // Clearing first keeps repeated emissions from stacking old plan views.
        activity.binding.plansContainer.removeAllViews()
        if (value.isEmpty()) {
            activity.binding.plansContainer.addView(TextView(activity).apply {
                text = activity.getString(R.string.msg_plans_empty)
                setTextColor(activity.getColor(R.color.TextGray))
            })
        } else {
            value.forEach { plan -> activity.addPlanItem(plan) }
        }
    }
}
