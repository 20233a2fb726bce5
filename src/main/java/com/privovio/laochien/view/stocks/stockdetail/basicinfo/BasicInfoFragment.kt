/*
 * Shows one stock's basic details as labelled rows, each row being an included view with its own
 * heading and value text. setViews writes a fixed title into each row's heading, and bindData
 * watches stockInfo on the StockDetailViewModel shared with the parent fragment and writes each
 * field into the matching row's value. bindData reads stockDetailViewModel, so it depends on
 * onActivityCreated having assigned it; reading the lateinit field before then throws
 * UninitializedPropertyAccessException.
 */
package com.privovio.laochien.view.stocks.stockdetail.basicinfo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.privovio.laochien.R
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.viewModel.BasicInfoViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [BasicInfoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BasicInfoFragment : TemplateFragment() {
	/**
	 * The factory takes no arguments and sets no arguments bundle, so everything shown comes from
	 * the parent's view model.
	 */
	companion object {
		/**
		 *
		 * @return A new instance of fragment BasicInfoFragment.
		 */
		@JvmStatic
		fun newInstance() = BasicInfoFragment()
	}

	private lateinit var viewModel: BasicInfoViewModel
	private lateinit var stockDetailViewModel: StockDetailViewModel
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Scoping the provider to the parent fragment returns the same StockDetailViewModel
		// instance the parent gets, which is how this fragment receives the selected stock.
		// requireParentFragment throws IllegalStateException if this fragment is not nested inside
		// another fragment.
		stockDetailViewModel=ViewModelProvider(this.requireParentFragment()).get(StockDetailViewModel::class.java)
		// Built with a plain constructor, so a new instance is made each time onActivityCreated
		// runs and no ViewModelProvider keeps it.
		viewModel=BasicInfoViewModel()
	}

	override fun getLayoutResourceId(): Int {
		// Every row id looked up in setViews and bindData must exist in this layout, and each row
		// must contain tv_head and tv_content, or the nested lookup fails.
		return R.layout.fragment_basic_info
	}

	override fun setViews(view: View) {
		// Searching for tv_head inside the row view returns that row's own heading rather than the
		// first tv_head in the whole layout, since every row repeats the same child ids.
		with(view.findViewById<View>(R.id.name)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.company_name_title)
		}
		with(view.findViewById<View>(R.id.category)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.category_title)
		}
		with(view.findViewById<View>(R.id.market_cap)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.market_cap_title)
		}
		with(view.findViewById<View>(R.id.capital_stock)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.capital_stock_title)
		}
		with(view.findViewById<View>(R.id.listed_stock_year)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.listed_stock_years_title)
		}
		with(view.findViewById<View>(R.id.highPriLastY)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.highPriLastY_title)
		}
		with(view.findViewById<View>(R.id.highPriLast3Y)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.highPriLast3Y_title)
		}
		with(view.findViewById<View>(R.id.lowPriLastY)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.lowPriLastY_title)
		}
		with(view.findViewById<View>(R.id.lowPriLast3Y)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.lowPriLast3Y_title)
		}
		with(view.findViewById<View>(R.id.peRatio)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.PE_ratio_title)
		}
		with(view.findViewById<View>(R.id.pbRatio)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.PB_ratio_title)
		}
		with(view.findViewById<View>(R.id.dividendYield)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.dividend_yield_title)
		}
		with(view.findViewById<View>(R.id.ROE)){
			this.findViewById<TextView>(R.id.tv_head).text=getString(R.string.ROE_title)
		}
	}


	/**
	 * Left empty because the rows only display text and take no input.
	 */
	override fun setListeners(view: View) {
	}

	override fun initOthers(view: View) {
	}

	override fun bindData() {
		// The block runs for each value stockInfo delivers and rewrites every row, so all rows
		// always reflect the latest stock.
		observe(stockDetailViewModel.stockInfo){
			with(requireView().findViewById<View>(R.id.name)){
				// name and category are assigned directly, while the fields below are converted
				// with toString.
				this.findViewById<TextView>(R.id.tv_content).text=it.name
			}
			with(requireView().findViewById<View>(R.id.category)){
				this.findViewById<TextView>(R.id.tv_content).text=it.category
			}
			with(requireView().findViewById<View>(R.id.market_cap)){
				// A null field becomes an empty string, so the row is cleared instead of keeping
				// text from an earlier stock or showing "null". A present value shows as its
				// toString, so 15 displays as "15".
				this.findViewById<TextView>(R.id.tv_content).text=if (it.market_cap!=null)it.market_cap.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.capital_stock)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.capital_stock!=null)it.capital_stock.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.listed_stock_year)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.listed_stock_years!=null)it.listed_stock_years.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.highPriLastY)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.highPriLastY!=null)it.highPriLastY.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.highPriLast3Y)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.highPriLast3Y!=null)it.highPriLast3Y.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.lowPriLastY)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.lowPriLastY!=null)it.lowPriLastY.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.lowPriLast3Y)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.lowPriLast3Y!=null)it.lowPriLast3Y.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.peRatio)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.PE_ratio!=null)it.PE_ratio.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.pbRatio)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.PB_ratio!=null)it.PB_ratio.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.dividendYield)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.dividend_yield!=null)it.dividend_yield.toString() else ""
			}
			with(requireView().findViewById<View>(R.id.ROE)){
				this.findViewById<TextView>(R.id.tv_content).text=if (it.ROE!=null)it.ROE.toString() else ""
			}
		}
	}

}
