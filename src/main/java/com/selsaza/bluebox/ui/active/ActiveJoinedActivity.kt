/*
 * Shows a tabbed list of activities, with three pages in a ViewPager, each page an ActiveFragment
 * whose index chooses both the request filter and the row layout. Each fragment loads its list the
 * first time it becomes visible. Rows on page 0 carry a join button that asks for confirmation and
 * sends joinData. When that request completes, the fragment shows the server message, sets the
 * host's result to RESULT_OK and reloads its own list.
 */
package com.selsaza.bluebox.ui.active

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.active.ActiveListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.widget.CustomProgressView
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Span
import kotlinx.android.synthetic.main.activity_my_active.*
import kotlinx.android.synthetic.main.fragment_list.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * 我的活动
 */
class ActiveJoinedActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_my_active)

		initView()
	}

	private fun initView() {
		// getItem builds a new fragment for each position and sets its index. The size of the
		// title list fixes the page count at three.
		viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
			val title = arrayListOf("待参与", "进行中", "已完成")

			override fun getItem(position: Int): Fragment {
				val fragment = ActiveFragment()
				fragment.index = position
				return fragment
			}

			override fun getCount(): Int {
				return title.size
			}

			override fun getPageTitle(position: Int): String? {
				return title[position]
			}

		}
		tabLayout.setupWithViewPager(viewPager)
	}

	class ActiveFragment : BaseFragment() {

		/**
		 * The index lives in the arguments bundle so it survives fragment recreation, and it reads
		 * as 0 when there are no arguments. The setter replaces the whole bundle, so it is set
		 * right after construction, as getItem does.
		 */
		var index: Int
			get() = arguments?.getInt(EXTRA_DATA) ?: 0
			set(value) { arguments = Bundle().apply { putInt(EXTRA_DATA, value) } }
		/**
		 * Assigned in initRequest. The join button's click handler dereferences it, so initRequest
		 * must have run before any row can be clicked.
		 */
		lateinit var joinData: LoadData<VoidEntity>
		private lateinit var listData: LoadData<ActiveListEntity>

		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
			return inflater.inflate(R.layout.fragment_list, container, false)
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			initView()
			initRequest()
		}

		private fun initView() {
			// Relies on being called from onViewCreated, where the fragment's view is non-null.
			val view = view!!.recyclerView
			view.adapter = object : BaseRecyclerAdapter<ActiveListEntity.X>() {
				// The view type is the tab index: 0 and 1 get their own layouts, and any other
				// value gets the progress layout.
				override fun getLayoutResource(viewType: Int): Int = when (viewType) {
					0 -> R.layout.item_rebate_new
					1 -> R.layout.item_rebate_ing
					else -> R.layout.item_rebate_progress
				}

				// Every row in a tab has the same view type, equal to the fragment's index.
				override fun __getItemViewType(position: Int): Int = index

				override fun bindViewHolder(holder: _ViewHolder, position: Int, entity: ActiveListEntity.X) {
					// On tab 0, the title comes from the last rule's desc, with a smaller "最高"
					// prefix when rule_type is 1. For other rule types, tv_title is not set here.
					if (getItemViewType(position) == 0) {
						when (entity.rule_type) {
							1 -> {
								val lastOrNull = entity.rule_config.lastOrNull()
								if (lastOrNull != null) {
									holder.getView<TextView>(R.id.tv_title).text = _Span.newSpan("最高  ").setTextSize(10).append(lastOrNull.desc).build()
								} else holder.getView<TextView>(R.id.tv_title).text = ""
							}
							2 -> {
								val lastOrNull = entity.rule_config.lastOrNull()
								if (lastOrNull != null) {
									holder.getView<TextView>(R.id.tv_title).text = lastOrNull.desc
								} else holder.getView<TextView>(R.id.tv_title).text = ""
							}
						}
						holder.getView<TextView>(R.id.tv_type).text = entity.title
						holder.getView<TextView>(R.id.tv_date).text = "${entity.start_at_str}~${entity.end_at_str}"
						holder.getView<TextView>(R.id.tv_confirm).text = entity.button_str
						holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
							requireActivity().alert {
								message = "立即参加么?"
								negativeButton(android.R.string.cancel) {}
								positiveButton(android.R.string.ok) {
									// Sends the entity id to the join API. The result is handled
									// by the listener set in initRequest.
									joinData._refreshData(entity.id)
								}
							}.show()
						}
						holder.rootView.setOnClickListener {
							requireActivity().startActivity<ActiveDetailActivity>(
									"EXTRA-ID" to entity.id
							)
						}
						// Returns early so tab-0 rows skip the progress binding below.
						return
					}
					holder.getView<TextView>(R.id.tv_type).text = entity.title
					holder.getView<TextView>(R.id.tv_title).text = entity.rule_config.lastOrNull()?.desc ?: ""
					holder.getView<TextView>(R.id.tv_date).text = "${entity.start_at_str}~${entity.end_at_str}"
					// Picks the first rule whose leav exceeds sale_num, or the last rule if none
					// does. For example, with leav 10, 20, 30 and sale_num 15 it picks 20, and
					// with sale_num 40 it picks 30. rule stays null only when rule_config is
					// empty.
					var rule: ActiveListEntity.Rule? = null
					for (i in entity.rule_config) {
						rule = i
						if (Integer.parseInt(i.leav) > entity.sale_num) break
					}
					if (rule != null) {
						holder.getView<TextView>(R.id.tv_price).text = "${entity.separate_money}元/${entity.separate_money_goal}元"
						// Amounts are strings, parsed as doubles and then truncated, so "99.5"
						// becomes 99.
						holder.getView<ProgressBar>(R.id.progressBar).max = entity.separate_money_goal.toDouble().toInt()
						holder.getView<ProgressBar>(R.id.progressBar).progress = entity.separate_money.toDouble().toInt()
						when (entity.rule_type) {
							// The progressBar view is treated as a CustomProgressView. For
							// rule_type 2 each mark is leav × fanli, so "10" and "1.5" give 15.
							// Otherwise the mark is fanli truncated.
							2 -> holder.getView<CustomProgressView>(R.id.progressBar).setData(entity.rule_config.map { (it.leav.toDouble() * it.fanli.toDouble()).toInt() }.toList())
							else -> holder.getView<CustomProgressView>(R.id.progressBar).setData(entity.rule_config.map { it.fanli.toDouble().toInt() }.toList())
						}
					} else {
						holder.getView<TextView>(R.id.tv_price).text = "0元"
						holder.getView<ProgressBar>(R.id.progressBar).max = 0
						holder.getView<ProgressBar>(R.id.progressBar).progress = 0
					}
					holder.getView<TextView>(R.id.tv_confirm).text = entity.button_str
					// The button stays enabled while time_remaining has text. When it is null or
					// blank, the button is enabled only if fanli_status is "1".
					var enable = true
					if (entity.time_remaining.isNullOrBlank()) {
						enable = entity.fanli_status == "1"
					}
					holder.getView<TextView>(R.id.tv_fanli)?.visibility = View.GONE
					holder.getView<TextView>(R.id.tv_confirm).isEnabled = enable
					holder.rootView.setOnClickListener {
						requireActivity().startActivity<ActiveDetailActivity>(
								"EXTRA-ID" to entity.id
						)
					}
				}
			}
		}

		private fun initRequest() {
			listData = LoadData(Api.ActFanliList, this)
			// SimpleRefreshListener connects the list request's loading to the recyclerView.
			listData._setOnLoadingListener(SimpleRefreshListener(view!!.recyclerView, listData))
			// 参与活动
			joinData = LoadData(Api.ActFanliJoin)
			joinData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
				override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
					showToast(result.message)
					// Tells the launching screen that a join happened, then reloads this tab's
					// list.
					activity?.setResult(Activity.RESULT_OK)
					listData._reLoadData(true)
				}
			})
		}

		override fun __onFragmentFirstVisible() {
			// Tabs 0, 1 and 2 send is_join 0, 1 and 2, with the same status and act_status. Any
			// other index sends no request.
			val map = mutableMapOf<String, Any>()
			when (index) {
				0 -> {
					map["is_join"] = 0
					map["status"] = 1
					map["act_status"] = 1
					listData._refreshData(map)
				}
				1 -> {
					map["is_join"] = 1
					map["status"] = 1
					map["act_status"] = 1
					listData._refreshData(map)
				}
				2 -> {
					map["is_join"] = 2
					map["status"] = 1
					map["act_status"] = 1
					listData._refreshData(map)
				}
			}
		}
	}
}
