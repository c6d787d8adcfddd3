package com.brineren.db;

import com.brineren.R;
import com.brineren.beans.Module;

import java.util.ArrayList;

/**
 * Fixed in-code list of Module entries: the first eight are marked selected (always on the home
 * screen), the rest start unselected (the member may add them).
 */
public class AnalogData {
    /**
     * Builds a new list on every call, so a caller may change it without affecting other callers.
     * List order is insertion order, not id order: 1, 8, 5, 3, 4, 7, 2, 9, 10, 11, 12, with no 6.
     */
    public static ArrayList<Module> getModules(){
        ArrayList<Module> modules=new ArrayList<Module>();

        Module module1=new Module();
        module1.setId(1);
        // img_id holds an R.drawable resource id that is used as given.
        module1.setImg_id(R.drawable.function1);
        module1.setModuleName("掌上商城");
        module1.setSelect(true);
        modules.add(module1);

        Module m=new Module();
        m.setId(8);
        m.setImg_id(R.drawable.function10);
        m.setModuleName("账户充值");
        m.setSelect(true);
        modules.add(m);

        Module module11=new Module();
        module11.setId(5);
        module11.setImg_id(R.drawable.function15);
        module11.setModuleName("闪电付");
        module11.setSelect(true);
        modules.add(module11);

        Module module3=new Module();
        module3.setId(3);
        module3.setImg_id(R.drawable.function3);
        module3.setModuleName("信用卡还款");
        module3.setSelect(true);
        modules.add(module3);

        Module module2=new Module();
        module2.setId(4);
        module2.setImg_id(R.drawable.function4);
        module2.setModuleName("话费充值");
        module2.setSelect(true);
        modules.add(module2);

        Module module5=new Module();
        module5.setId(7);
        module5.setImg_id(R.drawable.function6);
        module5.setModuleName("转账汇款");
        module5.setSelect(true);
        modules.add(module5);

        Module module6=new Module();
        module6.setId(2);
        module6.setImg_id(R.drawable.function16);
        module6.setModuleName("帮助");
        module6.setSelect(true);
        modules.add(module6);

        Module module7=new Module();
        module7.setId(9);
        module7.setImg_id(R.drawable.function11);
        module7.setModuleName("余额查询");
        module7.setSelect(true);
        modules.add(module7);

        // Functions a member may add to the home screen in 添加频道 (FavActivity); TABoneActivity's
        // onClick opens them by these ids
        Module train=new Module();
        train.setId(10);
        train.setImg_id(R.drawable.utils_grid_train);
        train.setModuleName("火车票");
        modules.add(train);

        Module air=new Module();
        air.setId(11);
        air.setImg_id(R.drawable.utils_grid_air);
        air.setModuleName("机票");
        modules.add(air);

        Module movie=new Module();
        movie.setId(12);
        movie.setImg_id(R.drawable.utils_grid_movie);
        movie.setModuleName("电影票");
        modules.add(movie);



        return modules;
    }
}
