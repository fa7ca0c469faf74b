/*
 * Picks one name at random with probability proportional to its weight. Each weighted entry gets a
 * run of consecutive integers, and one integer is drawn over the whole span.
 */
package com.calsavik.batterydoctor.util

import java.util.Random

/*
* 综述：
* 工具类，用于根据权重来选择需要选择的值；
* 调用方式：按照模板，使用ArrayList<HashMap<String,Object>>方式构造对象；传入pickWeighted（）方法，得到返回的选择项；
*
* */

class RandomChoice {
    fun pickWeighted(listChoice: ArrayList<HashMap<*, *>>): String {

        var maxPick = -1
        var minPick: Int
        val listPick = ArrayList<HashMap<String, Any?>>()
        for (pChoice in listChoice) {
            val choiceName = pChoice["ChoiName"] as String
            val weight = pChoice["Weight"] as Int

            // 选择项权重为0的，不放入随机集合
            if (weight == 0) continue
            //改选择项的取值范围为maxPick + 1 到 maxPick + Weight
            minPick = maxPick + 1
            // Weights 2, 0 and 3 give ranges 0..1 and 2..4 with maxPick 4, so nextInt(5) picks the
            // first with chance 2 in 5.
            maxPick += weight
            val range = HashMap<String, Any?>()

            range["ChoiName"] = choiceName
            range["minR"] = Integer.valueOf(minPick)
            range["maxR"] = Integer.valueOf(maxPick)
            listPick.add(range)
        }
        //取值范围为0到maxPick之间随机，则得到指针位置。
        val rd = Random()
        // With an empty list or all weights zero, maxPick stays -1 and nextInt(0) throws
        // IllegalArgumentException.
        val pickNum = rd.nextInt(maxPick + 1)
        //遍例随机集合，选择指针所在范围内的项，给与返回。
        for (pPick in listPick) {
            val min = pPick["minR"] as Int
            val max = pPick["maxR"] as Int
            if (min <= pickNum && pickNum <= max) {
                return pPick["ChoiName"] as String
            }
        }
        return ""
    }
}
