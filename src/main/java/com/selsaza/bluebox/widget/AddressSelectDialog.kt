/*
 * Loads the region list once the caller calls showSelect, arranges it into province, city and
 * district levels, and shows a three-column picker that reports the chosen regions to the subclass
 * through select. The listener registered in init does all the building: it refills three
 * index-aligned lists, where list2[i] holds the cities of list1[i] and list3[i][j] the districts
 * of list2[i][j]. The picker's selection callback indexes those same lists, so they must stay in
 * step.
 */
package com.selsaza.bluebox.widget

import android.app.Activity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.selsaza.bluebox.entity.address.CityEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

abstract class AddressSelectDialog(val activity: Activity) {
    private var regionData: LoadData<CityEntity>? = LoadData(Api.City, activity)
    private val list1 = mutableListOf<CityEntity.X?>()
    private val list2 = mutableListOf<List<CityEntity.X?>?>()
    private val list3 = mutableListOf<List<List<CityEntity.X?>?>?>()
    /**
     * Built lazily, so the picker is first created inside the load callback, just before setPicker
     * is called.
     */
    private val dialog by lazy {
        // The three option indices pick entries from the aligned lists, and every step unwraps
        // with !!, which assumes each level has an entry at that position.
        OptionsPickerBuilder(activity, OnOptionsSelectListener { option1, option2, option3 ,v->
            select(list1.get(option1)!!.region_id!!, list1.get(option1)!!.region_name!!,
                    list2.get(option1)?.get(option2)!!.region_id!!, list2.get(option1)?.get(option2)!!.region_name!!,
                    list3.get(option1)?.get(option2)?.get(option3)!!.region_id!!,
                    list3.get(option1)?.get(option2)?.get(option3)!!.region_name!!)
        }).build<CityEntity.X>()

    }
    abstract fun select(provinceId: String, provinceName: String, cityId: String, cityName: String, districtId: String, districtName: String)

    init {
        regionData!!._setOnLoadingListener(object : SimpleRequestListener<CityEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CityEntity>) {
                // Each load fills the lists afresh.
                list1.clear()
                list2.clear()
                list3.clear()
                // Group regions by level: provinces, cities by province id, districts by city id
                val citiesOf = mutableMapOf<String, MutableList<CityEntity.X>?>()
                val districtsOf = mutableMapOf<String, MutableList<CityEntity.X>?>()
                // Entries whose region_type is not "1", "2" or "3" are dropped; within each group,
                // input order is kept.
                for (x in result.data.area_list) {
                    when (x.region_type) {
                        "1" -> list1.add(x)
                        "2" -> {
                            // Cities are keyed by parent_id, so a province's cities are found
                            // later by that province's region_id.
                            if (citiesOf.get(x.parent_id) == null) citiesOf.put(x.parent_id!!, mutableListOf())
                            citiesOf.get(x.parent_id)!!.add(x)
                        }
                        "3" -> {
                            if (districtsOf.get(x.parent_id) == null) districtsOf.put(x.parent_id!!, mutableListOf())
                            districtsOf.get(x.parent_id)!!.add(x)
                        }
                    }
                }
                // A region without children is used as its own single child
                for (x in list1) {
                    val list = citiesOf.get(x!!.region_id)
                    if (list == null){
                        // For example, a province P with no cities adds [P] to list2 and [[P]] to
                        // list3, so choosing it passes P's id and name as province, city and
                        // district.
                        list2.add(mutableListOf(x))
                        list3.add(mutableListOf(mutableListOf(x)))
                        LogUtil.e("===${x.parent_id}======${x.region_name}=")
                    }else {
                        val districts = mutableListOf<List<CityEntity.X?>?>()
                        for (item in list) {
                            // A city with no districts becomes its own single district in the same
                            // way.
                            if(districtsOf.get(item.region_id)==null){
                                LogUtil.e("===${item.parent_id}======${item.region_name}=")
                                districts.add(mutableListOf(item))
                            }else districts.add(districtsOf.get(item.region_id))
                        }
                        // list2 and list3 are both appended in the same pass over list1, which
                        // keeps the three lists aligned.
                        list3.add(districts)
                        list2.add(list)
                    }

                }
                dialog.setPicker(list1, list2, list3)
                dialog.show()
            }
        })
    }

    fun showSelect(){
        // Each call reloads the data, and the callback then rebuilds the lists and shows the
        // picker again.
        regionData?._loadData()
    }

    data class Item(var n: CityEntity.X, var list: List<CityEntity.X>)
}
