/*
 * Shows store products in a RecyclerView and keeps a shopping cart in step with the user's taps.
 * The constructor restores the cart from Gson JSON in the "cart" SharedPreferences file, seeds the
 * running totals from it, and binds the activity's subtotal, quantity and proceed views. Each
 * row's add-to-cart, plus and minus buttons edit the shared product list and totals, then call
 * addremoveCart, which rebuilds the cart, refreshes every row and the summary, and saves it. Buy
 * now builds a separate one-product cart while proceed sends the current cart; both reach
 * Payment_gateway as a JSON extra.
 */
package io.carx.CarX.ui.Store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreAdapter extends  RecyclerView.Adapter<StoreAdapter.MyViewHolder> {
    Context context;
    ArrayList<model_products> arrayList;
    private Activity activity;
    /**
     * Running cart totals, each moved by one unit per tap: price sums offer prices, discount sums
     * (price minus offer price), and qty counts items.
     */
    private int price=0, discount=0, qty=0;
    private TextView subtotal, item_qty;
    private Button proceed;
    /**
     * Cart lines, matched to store products by name. All rows' listeners edit this one list, and
     * the rebuilt cart holds it too.
     */
    private ArrayList<cart_product_items> product;
    /**
     * Latest cart object: loaded in the constructor, replaced by addremoveCart and read by the
     * proceed listener.
     */
    private model_cart mycart;
    private Map<String, Integer> breakup;
    private Map<Integer, Integer> temp = new HashMap<>();
    /**
     * Caches each row's views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title, desc, price, off_price, validity, quantity;
        LinearLayout qty_box,offer_price_box;
        Button buynow;
        Button addcart;
        ImageView image;
        ImageButton add;
        ImageButton remove;
        Context context;

        public MyViewHolder(View itemView){
            super(itemView);
            title=itemView.findViewById(R.id.itemtitle);
            desc=itemView.findViewById(R.id.itemdes);
            off_price=(TextView)itemView.findViewById(R.id.offer_price);
            price=(TextView)itemView.findViewById(R.id.price);
            validity=itemView.findViewById(R.id.vaildity);
            qty_box=itemView.findViewById(R.id.qty_box);
            offer_price_box=itemView.findViewById(R.id.offer_price_box);
            buynow=itemView.findViewById(R.id.btnbuynow);
            addcart=itemView.findViewById(R.id.btnaddtocart);
            buynow=itemView.findViewById(R.id.btnbuynow);
            add=itemView.findViewById(R.id.addbtn);
            remove=itemView.findViewById(R.id.removebtn);
            context=itemView.getContext();
            quantity=itemView.findViewById(R.id.qty_text);
            image=itemView.findViewById(R.id.product_image);
        }
    }

    /**
     * The activity must already show a layout holding subtotal, sub_qty and btnproceed, because
     * they are looked up on it here and then written to.
     */
    public StoreAdapter(Context c,ArrayList<model_products> list, Activity activity){
        context=c;
        arrayList=list;
        this.activity=activity;
        SharedPreferences sharedPref = activity.getSharedPreferences("cart", Context.MODE_PRIVATE);
        String json=sharedPref.getString("usrCart","");

        Gson g=new Gson();
        // The assignment to mycart sits inside the log call, so this line both parses the saved
        // cart and logs it.
        Log.d("##CART##", String.valueOf(this.mycart=g.fromJson(json,new TypeToken<model_cart>(){}.getType())));
        subtotal=activity.findViewById(R.id.subtotal);
        item_qty=activity.findViewById(R.id.sub_qty);
        proceed=activity.findViewById(R.id.btnproceed);
        // A parsed cart seeds the totals; if parsing gives null, the else branch starts an empty
        // list and zero totals.
        if(mycart!=null){
            product=mycart.getProduct();
            breakup=mycart.getBreakup();
            price=mycart.getAmount();
            discount=mycart.getDiscount();
            qty=mycart.getQuantity();
            subtotal.setText((String.valueOf(price)));
            item_qty.setText((String.valueOf(qty)));
        }else{
            product=new ArrayList<>();
            breakup=new HashMap<>();
            price=0;
            discount=0;
            qty=0;
            subtotal.setText((String.valueOf(0)));
            item_qty.setText((String.valueOf(qty)));
        }
        // Proceed is usable only while at least one item is in the cart; addremoveCart repeats
        // this check after every change.
        if(qty>0){
            proceed.setEnabled(true);
            proceed.setClickable(true);
        }
        else{
            proceed.setEnabled(false);
            proceed.setClickable(false);
        }

        // The listener reads the mycart field at click time, so it sends whichever cart
        // addremoveCart built last.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedtoCart(mycart);
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.store_items_view,null,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        model_products model_products=arrayList.get(position);
        Log.d("##Storeggg##", arrayList.get(position).getName());
        holder.title.setText(String.format("%s",arrayList.get(position).getName()));
        holder.desc.setText(String.format("%s",arrayList.get(position).getDesc()));
        holder.validity.setText(String.format("%s",arrayList.get(position).getValidity()));

        // For offer products, price shows the list price and off_price the offer price; otherwise
        // off_price shows the list price alone.
        if(arrayList.get(position).getOffer()==1){
            holder.price.setText(String.format("%s",arrayList.get(position).getPrice()));
            holder.off_price.setText(String.format("%s",arrayList.get(position).getOffPrice()));
        }
        else{
            holder.off_price.setText(String.format("%s",arrayList.get(position).getPrice()));
        }

        Glide.with(activity).load(arrayList.get(position).getImagesrc()).into(holder.image);
        boolean flag=false;
        // Linear scan of the cart lines; a line whose name matches sets the quantity shown in this
        // row.
        for(int i=0;i<product.size();i++){
            if(product.get(i).getName().equals(arrayList.get(position).getName())){
                flag=true;
                holder.quantity.setText(String.valueOf(product.get(i).getQty()));
                if(product.get(i).getQty()>0) {
                    holder.add.setClickable(true);
                    holder.remove.setClickable(true);
                }
            }
        }
        // A product not in the cart shows 0 and its minus button is not clickable.
        if(flag==false){
            holder.quantity.setText("0");
            holder.add.setClickable(true);
            holder.remove.setClickable((false));
        }
        if (arrayList.get(position).getOffer()==1){
            holder.offer_price_box.setVisibility(View.VISIBLE);
            // OR-ing the strike-through flag into the current flags keeps any paint flags already
            // set.
            holder.price.setPaintFlags(holder.price.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else{
            holder.offer_price_box.setVisibility(View.GONE);
        }
        // Buy now sends only this product: the quantity comes from its cart line, or 1 if it has
        // none, and the shared cart and totals stay unchanged. Example: a cart quantity of 3,
        // price 500 and offer price 400 give line prices 1500 and 1200, amount 1200, discount 300
        // and quantity 3.
        holder.buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<cart_product_items> arrayList = new ArrayList<>();
                cart_product_items p=new cart_product_items();
                boolean flag=false;
                for(int j=0;j<product.size();j++){
                    if(product.get(j).getName().equals(StoreAdapter.this.arrayList.get(position).getName())){
                        p.setQty(product.get(j).getQty());
                        p.setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice()*p.getQty());
                        p.setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice()*p.getQty());
                        flag=true;
                    }
                }
                if(flag==false) {
                    p.setQty(1);
                    p.setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice());
                    p.setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice());
                    p.setProimage(StoreAdapter.this.arrayList.get(position).getImagesrc());
                }
                p.setName(StoreAdapter.this.arrayList.get(position).getName());
                arrayList.add(p);
                model_cart mycart = new model_cart();
                mycart.setProduct(arrayList);
                // These locals hide the fields of the same name and hold per-unit values: the
                // offer price and the saving on one item.
                int price = StoreAdapter.this.arrayList.get(position).getOffPrice();
                int discount = StoreAdapter.this.arrayList.get(position).getPrice() - StoreAdapter.this.arrayList.get(position).getOffPrice();
                if(p.getQty()>0) {
                    mycart.setAmount(price * p.getQty());
                    mycart.setDiscount(discount * p.getQty());
                    mycart.setQuantity(p.getQty());
                }
                else {
                    mycart.setAmount(price);
                    mycart.setDiscount(discount);
                    mycart.setQuantity(1);
                }
                proceedtoCart(mycart);
            }
        });
        // Add to cart raises the matching line's quantity by one, or adds a new line with quantity
        // 1, and moves each total by one unit. Example: with price 500 and offer price 400, the
        // first tap gives a line of 1 at 500/400 and totals price 400, discount 100, qty 1; a
        // second tap gives a line of 2 at 1000/800 and totals 800, 200, 2.
        holder.addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag=false;
                for(int i=0;i<product.size();i++){
                    if(product.get(i).getName().equals(StoreAdapter.this.arrayList.get(position).getName())){
                        int q=product.get(i).getQty();
                        product.get(i).setQty(q+1);
                        int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                        StoreAdapter.this.discount+=discount;
                        StoreAdapter.this.qty++;
                        // Line prices are recomputed as unit price times quantity, not added to,
                        // so they always match the current quantity.
                        product.get(i).setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice()*product.get(i).getQty());
                        product.get(i).setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice()*product.get(i).getQty());
                        StoreAdapter.this.price+=StoreAdapter.this.arrayList.get(position).getOffPrice();
                        flag=true;
                    }
                }
                if(flag==false){
                    cart_product_items p=new cart_product_items();
                    p.setName(StoreAdapter.this.arrayList.get(position).getName());
                    p.setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice());
                    p.setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice());
                    p.setProimage(StoreAdapter.this.arrayList.get(position).getImagesrc());
                    p.setQty(1);
                    int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                    StoreAdapter.this.discount+=discount;
                    product.add(p);
                    StoreAdapter.this.qty++;
                    StoreAdapter.this.price+=StoreAdapter.this.arrayList.get(position).getOffPrice();
                }
                addremoveCart();
            }
        });
        // The plus button changes the cart lines and totals the same way as add to cart.
        holder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean flag=false;
                for(int i=0;i<product.size();i++){
                    if(product.get(i).getName().equals(StoreAdapter.this.arrayList.get(position).getName())){
                        int q=product.get(i).getQty();
                        product.get(i).setQty(q+1);
                        int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                        StoreAdapter.this.discount+=discount;
                        StoreAdapter.this.qty++;
                        StoreAdapter.this.price+=StoreAdapter.this.arrayList.get(position).getOffPrice();
                        product.get(i).setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice()*product.get(i).getQty());
                        product.get(i).setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice()*product.get(i).getQty());
                        flag=true;
                    }
                }
                if(flag==false){
                    cart_product_items p=new cart_product_items();
                    p.setName(StoreAdapter.this.arrayList.get(position).getName());
                    p.setQty(1);
                    int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                    StoreAdapter.this.discount+=discount;
                    StoreAdapter.this.qty++;
                    p.setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice()*p.getQty());
                    p.setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice()*p.getQty());
                    p.setProimage(StoreAdapter.this.arrayList.get(position).getImagesrc());
                    product.add(p);
                    StoreAdapter.this.price+=StoreAdapter.this.arrayList.get(position).getOffPrice();
                }
                addremoveCart();
            }
        });
        // The minus button lowers a matching line's quantity when it is above 1, or removes the
        // line when it is at 1; both paths take one unit off qty, price and discount.
        holder.remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                for(int i=0;i<product.size();i++){
                    if(product.get(i).getName().equals(StoreAdapter.this.arrayList.get(position).getName())){
                        if(product.get(i).getQty()>1){
                            int q=product.get(i).getQty();
                            product.get(i).setQty(q-1);
                            StoreAdapter.this.qty--;
                            int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                            // Line prices are recomputed from the lowered quantity, as they are
                            // when adding.
                            product.get(i).setOrgPrice(StoreAdapter.this.arrayList.get(position).getPrice()*product.get(i).getQty());
                            product.get(i).setOffPrice(StoreAdapter.this.arrayList.get(position).getOffPrice()*product.get(i).getQty());
                            StoreAdapter.this.discount-=discount;
                            StoreAdapter.this.price-=StoreAdapter.this.arrayList.get(position).getOffPrice();
                        }
                        else{
                            product.remove(i);
                            StoreAdapter.this.qty--;
                            int discount=StoreAdapter.this.arrayList.get(position).getPrice()-StoreAdapter.this.arrayList.get(position).getOffPrice();
                            StoreAdapter.this.discount-=discount;
                            StoreAdapter.this.price-=StoreAdapter.this.arrayList.get(position).getOffPrice();

                        }
                    }
                }
                // Runs even when no line matched, so the views and the saved cart are refreshed
                // after every tap.
                addremoveCart();
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Used by proceedtoCart for the base context the payment intent is built with.
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    /**
     * Must follow every cart change. It toggles proceed, builds a new cart from the shared list
     * and totals, rebinds all rows so quantities and button states update, writes the summary
     * views, and saves the cart.
     */
    public void addremoveCart(){
        if(qty>0){
            proceed.setEnabled(true);
            proceed.setClickable(true);
        }
        else{
            proceed.setEnabled(false);
            proceed.setClickable(false);
        }
        // A new cart object is built, so later reads of mycart, such as the proceed listener, see
        // this state.
        mycart=new model_cart();
        mycart.setProduct(product);
        mycart.setQuantity(qty);
        mycart.setAmount(price);
        mycart.setDiscount(discount);
        // Every row is rebound because rows find their quantity by name, so a single changed item
        // cannot be tied to one position here.
        notifyDataSetChanged();
        subtotal.setText((String.valueOf(price)));
        item_qty.setText((String.valueOf(qty)));
        saveCart();
        return;
    }
    /**
     * Writes mycart as JSON under the same file and key the constructor reads. apply returns at
     * once and writes to disk in the background.
     */
    public void saveCart(){
        SharedPreferences sharedPref = activity.getSharedPreferences("cart", Context.MODE_PRIVATE);
        Gson g=new Gson();
        String json=g.toJson(mycart);
        SharedPreferences.Editor editor =sharedPref.edit();
        editor.putString("usrCart",json);
        editor.apply();
        return;
    }


    /**
     * Serializes the given cart into the "data" extra and opens Payment_gateway with it. Buy now
     * passes its one-product cart, while proceed passes the stored one.
     */
    public void proceedtoCart(model_cart c){
        Intent intent = new Intent(getActivity().getBaseContext(), Payment_gateway.class);
        Gson g = new Gson();
        String json=g.toJson(c);
        intent.putExtra("data",json);
        activity.startActivity(intent);
    }

}
