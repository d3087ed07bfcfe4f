/*
 * Holds one snapshot of a balance vehicle's readings and settings as boxed, mutable fields with
 * start values, and gives it value semantics. equals, hashCode and toString each walk every field
 * through its getter. equals first checks type in both directions via canEqual, then compares
 * field by field and stops at the first mismatch. hashCode folds the same fields into one int with
 * multiplier 59, so equal objects hash alike. Fields are package-private, so code in the same
 * package can write them without the setters, and no setter checks ranges or nulls. Because the
 * hash depends on every field, an instance must not change while it is a key in a hash-based set
 * or map.
 */
package com.lannerix.bean;

/**
 * 平衡车DeviceState
 */
public class HiboyDeviceState {
    //档位数 0~3
    Integer gear=0;
    //档位动力百分比输出
    Integer power=0;
    //速度
    Integer speed=0;
    //电压
    Integer voltage=0;
    //电流
    Integer electricity=0;
    //电子转速 C
    Integer electronicSpeedControllerTemp=10;
    //电机
    Integer electronicMachineryTemp=10;

    //小计里程 km
    Integer subtotalMileage=0;
    //总里程 km
    Long totalMileage=0l;

    //反馈最大速度值
    Integer maxSpeed1=0;
    /**
     * maxSpeed1 through maxSpeed4 are separate slots, each starting at 0; equals, hashCode and
     * toString handle each one on its own, so adding another slot means touching all three
     * methods.
     */
    Integer maxSpeed2=0;
    Integer maxSpeed3=0;
    Integer maxSpeed4=0;

    //氛围灯
    Boolean atmosphereLight =false;
    //左转向灯
    Boolean leftLight =false;
    //右转向灯
    Boolean rightLight =false;
    //定速巡航
    Boolean constantSpeed1 =false;
    //电机锁
    Boolean electronicMachineryLock =false;
    //定速巡航
    Boolean constantSpeed =false;

    //音量大小
    Integer sound=0;
    //单位设置(true 为km)
    Boolean unit=true;
    //极速起步
    Boolean zeroStart =false;

    /**
     * endLight1 and endLight0 are two independent flags, both false at start; setting one never
     * changes the other.
     */
    Boolean endLight1 =false;
    Boolean endLight0 =false;

    //车灯起步开关
    Boolean startLight =false;
    //模式 1.轮平衡，2.省力平衡，3.绊倒重启
    Integer mode=1;
    //指纹锁
    Boolean fingerLock =false;
    //电压设置ON
    Integer voltageON=0;
    //电压设置OFF
    Integer voltageOFF=0;
    //里程设置 km
    Integer mileage=0;
    //灵敏度设置 0~8
    Integer sensetive=0;
    //补偿角度 0~99
    Integer angle=0;
    //轮胎直径
    Integer twoWheel=0;
    //灯光颜色模式
    Integer lightColor=0;
    //模式
    Integer sportModeSet=0;
    //极限
    Integer limitSpeedModelMaxSpeed = 0;
    //故障码
    String errorCode;
    //是否JL车型
    Boolean JLCar = false;

    /**
     * Lets a subclass narrow what it may equal. equals asks the other object's canEqual about this
     * one, so a subclass that overrides this to require its own type makes parent and child
     * unequal in both directions, which keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        // Accepts any HiboyDeviceState, including subclasses that don't override this method.
        return other instanceof HiboyDeviceState;
    }

    /**
     * Two states are equal only when their types accept each other and every field matches, with
     * null equal only to null; a subclass that adds fields must override this, canEqual and
     * hashCode together.
     */
    @Override
    public boolean equals(Object o) {
        // Same reference skips all 38 field checks.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof HiboyDeviceState)) return false;
        HiboyDeviceState other = (HiboyDeviceState) o;
        // Checking canEqual on the other side matters when other is a subclass: if it refuses this
        // type, equality fails even though this class would accept it.
        if (!other.canEqual(this)) return false;
        // Values are read through getters rather than fields, so a subclass that overrides a
        // getter has that value compared.
        Integer this$gear = this.getGear();
        Integer other$gear = other.getGear();
        // equals is used, not ==, because boxed Integers outside the cached range -128 to 127 are
        // distinct objects; two speeds of 200 would fail with ==. A null on one side matches only
        // a null on the other.
        if (this$gear == null ? other$gear != null : !this$gear.equals(other$gear)) return false;
        Integer this$power = this.getPower();
        Integer other$power = other.getPower();
        if (this$power == null ? other$power != null : !this$power.equals(other$power)) return false;
        Integer this$speed = this.getSpeed();
        Integer other$speed = other.getSpeed();
        if (this$speed == null ? other$speed != null : !this$speed.equals(other$speed)) return false;
        Integer this$voltage = this.getVoltage();
        Integer other$voltage = other.getVoltage();
        if (this$voltage == null ? other$voltage != null : !this$voltage.equals(other$voltage)) return false;
        Integer this$electricity = this.getElectricity();
        Integer other$electricity = other.getElectricity();
        if (this$electricity == null ? other$electricity != null : !this$electricity.equals(other$electricity))
            return false;
        Integer this$electronicSpeedControllerTemp = this.getElectronicSpeedControllerTemp();
        Integer other$electronicSpeedControllerTemp = other.getElectronicSpeedControllerTemp();
        if (this$electronicSpeedControllerTemp == null ? other$electronicSpeedControllerTemp != null : !this$electronicSpeedControllerTemp.equals(other$electronicSpeedControllerTemp))
            return false;
        Integer this$electronicMachineryTemp = this.getElectronicMachineryTemp();
        Integer other$electronicMachineryTemp = other.getElectronicMachineryTemp();
        if (this$electronicMachineryTemp == null ? other$electronicMachineryTemp != null : !this$electronicMachineryTemp.equals(other$electronicMachineryTemp))
            return false;
        Integer this$subtotalMileage = this.getSubtotalMileage();
        Integer other$subtotalMileage = other.getSubtotalMileage();
        if (this$subtotalMileage == null ? other$subtotalMileage != null : !this$subtotalMileage.equals(other$subtotalMileage))
            return false;
        // Long.equals compares the full 64-bit value, so mileages that differ only above bit 32
        // are still told apart here, even though their hash terms can match.
        Long this$totalMileage = this.getTotalMileage();
        Long other$totalMileage = other.getTotalMileage();
        if (this$totalMileage == null ? other$totalMileage != null : !this$totalMileage.equals(other$totalMileage))
            return false;
        Integer this$maxSpeed1 = this.getMaxSpeed1();
        Integer other$maxSpeed1 = other.getMaxSpeed1();
        if (this$maxSpeed1 == null ? other$maxSpeed1 != null : !this$maxSpeed1.equals(other$maxSpeed1)) return false;
        Integer this$maxSpeed2 = this.getMaxSpeed2();
        Integer other$maxSpeed2 = other.getMaxSpeed2();
        if (this$maxSpeed2 == null ? other$maxSpeed2 != null : !this$maxSpeed2.equals(other$maxSpeed2)) return false;
        Integer this$maxSpeed3 = this.getMaxSpeed3();
        Integer other$maxSpeed3 = other.getMaxSpeed3();
        if (this$maxSpeed3 == null ? other$maxSpeed3 != null : !this$maxSpeed3.equals(other$maxSpeed3)) return false;
        Integer this$maxSpeed4 = this.getMaxSpeed4();
        Integer other$maxSpeed4 = other.getMaxSpeed4();
        if (this$maxSpeed4 == null ? other$maxSpeed4 != null : !this$maxSpeed4.equals(other$maxSpeed4)) return false;
        // Boolean fields follow the same null-aware pattern; a flag set to null differs from one
        // set to false.
        Boolean this$atmosphereLight = this.getAtmosphereLight();
        Boolean other$atmosphereLight = other.getAtmosphereLight();
        if (this$atmosphereLight == null ? other$atmosphereLight != null : !this$atmosphereLight.equals(other$atmosphereLight))
            return false;
        Boolean this$leftLight = this.getLeftLight();
        Boolean other$leftLight = other.getLeftLight();
        if (this$leftLight == null ? other$leftLight != null : !this$leftLight.equals(other$leftLight)) return false;
        Boolean this$rightLight = this.getRightLight();
        Boolean other$rightLight = other.getRightLight();
        if (this$rightLight == null ? other$rightLight != null : !this$rightLight.equals(other$rightLight))
            return false;
        Boolean this$constantSpeed1 = this.getConstantSpeed1();
        Boolean other$constantSpeed1 = other.getConstantSpeed1();
        if (this$constantSpeed1 == null ? other$constantSpeed1 != null : !this$constantSpeed1.equals(other$constantSpeed1))
            return false;
        Boolean this$electronicMachineryLock = this.getElectronicMachineryLock();
        Boolean other$electronicMachineryLock = other.getElectronicMachineryLock();
        if (this$electronicMachineryLock == null ? other$electronicMachineryLock != null : !this$electronicMachineryLock.equals(other$electronicMachineryLock))
            return false;
        Boolean this$constantSpeed = this.getConstantSpeed();
        Boolean other$constantSpeed = other.getConstantSpeed();
        if (this$constantSpeed == null ? other$constantSpeed != null : !this$constantSpeed.equals(other$constantSpeed))
            return false;
        Integer this$sound = this.getSound();
        Integer other$sound = other.getSound();
        if (this$sound == null ? other$sound != null : !this$sound.equals(other$sound)) return false;
        Boolean this$unit = this.getUnit();
        Boolean other$unit = other.getUnit();
        if (this$unit == null ? other$unit != null : !this$unit.equals(other$unit)) return false;
        Boolean this$zeroStart = this.getZeroStart();
        Boolean other$zeroStart = other.getZeroStart();
        if (this$zeroStart == null ? other$zeroStart != null : !this$zeroStart.equals(other$zeroStart)) return false;
        Boolean this$endLight1 = this.getEndLight1();
        Boolean other$endLight1 = other.getEndLight1();
        if (this$endLight1 == null ? other$endLight1 != null : !this$endLight1.equals(other$endLight1)) return false;
        Boolean this$endLight0 = this.getEndLight0();
        Boolean other$endLight0 = other.getEndLight0();
        if (this$endLight0 == null ? other$endLight0 != null : !this$endLight0.equals(other$endLight0)) return false;
        Boolean this$startLight = this.getStartLight();
        Boolean other$startLight = other.getStartLight();
        if (this$startLight == null ? other$startLight != null : !this$startLight.equals(other$startLight))
            return false;
        Integer this$mode = this.getMode();
        Integer other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) return false;
        Boolean this$fingerLock = this.getFingerLock();
        Boolean other$fingerLock = other.getFingerLock();
        if (this$fingerLock == null ? other$fingerLock != null : !this$fingerLock.equals(other$fingerLock))
            return false;
        Integer this$voltageON = this.getVoltageON();
        Integer other$voltageON = other.getVoltageON();
        if (this$voltageON == null ? other$voltageON != null : !this$voltageON.equals(other$voltageON)) return false;
        Integer this$voltageOFF = this.getVoltageOFF();
        Integer other$voltageOFF = other.getVoltageOFF();
        if (this$voltageOFF == null ? other$voltageOFF != null : !this$voltageOFF.equals(other$voltageOFF))
            return false;
        Integer this$mileage = this.getMileage();
        Integer other$mileage = other.getMileage();
        if (this$mileage == null ? other$mileage != null : !this$mileage.equals(other$mileage)) return false;
        Integer this$sensetive = this.getSensetive();
        Integer other$sensetive = other.getSensetive();
        if (this$sensetive == null ? other$sensetive != null : !this$sensetive.equals(other$sensetive)) return false;
        Integer this$angle = this.getAngle();
        Integer other$angle = other.getAngle();
        if (this$angle == null ? other$angle != null : !this$angle.equals(other$angle)) return false;
        Integer this$twoWheel = this.getTwoWheel();
        Integer other$twoWheel = other.getTwoWheel();
        if (this$twoWheel == null ? other$twoWheel != null : !this$twoWheel.equals(other$twoWheel)) return false;
        Integer this$lightColor = this.getLightColor();
        Integer other$lightColor = other.getLightColor();
        if (this$lightColor == null ? other$lightColor != null : !this$lightColor.equals(other$lightColor))
            return false;
        Integer this$sportModeSet = this.getSportModeSet();
        Integer other$sportModeSet = other.getSportModeSet();
        if (this$sportModeSet == null ? other$sportModeSet != null : !this$sportModeSet.equals(other$sportModeSet))
            return false;
        Integer this$limitSpeedModelMaxSpeed = this.getLimitSpeedModelMaxSpeed();
        Integer other$limitSpeedModelMaxSpeed = other.getLimitSpeedModelMaxSpeed();
        if (this$limitSpeedModelMaxSpeed == null ? other$limitSpeedModelMaxSpeed != null : !this$limitSpeedModelMaxSpeed.equals(other$limitSpeedModelMaxSpeed))
            return false;
        // JLCar is checked before errorCode, unlike their declaration order; the order only
        // decides which mismatch ends the method first, not the result.
        Boolean this$JLCar = this.getJLCar();
        Boolean other$JLCar = other.getJLCar();
        if (this$JLCar == null ? other$JLCar != null : !this$JLCar.equals(other$JLCar)) return false;
        // errorCode is the one field with no initial value, so on fresh objects both sides are
        // null and match; string comparison is exact and case-sensitive.
        String this$errorCode = this.getErrorCode();
        String other$errorCode = other.getErrorCode();
        if (this$errorCode == null ? other$errorCode != null : !this$errorCode.equals(other$errorCode)) return false;
        // Reached only when all fields matched.
        return true;
    }

    /**
     * Mirrors equals field for field so equal objects get equal hashes; changing the fields equals
     * checks without changing this breaks lookups in hash-based collections.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running total by 59 and adds the field's hash, so field order
        // shapes the result; reordering lines changes every hash value.
        final int PRIME = 59;
        int result = 1;
        Integer $gear = this.getGear();
        // Integer.hashCode is the value itself and null counts as 43. With gear 0 the result
        // becomes 1*59+0=59, and with power 0 next it becomes 59*59+0=3481. A null gear and a gear
        // of 43 give the same term, which is only a collision; equals still tells them apart.
        result = result * PRIME + ($gear == null ? 43 : $gear.hashCode());
        Integer $power = this.getPower();
        result = result * PRIME + ($power == null ? 43 : $power.hashCode());
        Integer $speed = this.getSpeed();
        result = result * PRIME + ($speed == null ? 43 : $speed.hashCode());
        Integer $voltage = this.getVoltage();
        result = result * PRIME + ($voltage == null ? 43 : $voltage.hashCode());
        Integer $electricity = this.getElectricity();
        result = result * PRIME + ($electricity == null ? 43 : $electricity.hashCode());
        Integer $electronicSpeedControllerTemp = this.getElectronicSpeedControllerTemp();
        result = result * PRIME + ($electronicSpeedControllerTemp == null ? 43 : $electronicSpeedControllerTemp.hashCode());
        Integer $electronicMachineryTemp = this.getElectronicMachineryTemp();
        result = result * PRIME + ($electronicMachineryTemp == null ? 43 : $electronicMachineryTemp.hashCode());
        Integer $subtotalMileage = this.getSubtotalMileage();
        result = result * PRIME + ($subtotalMileage == null ? 43 : $subtotalMileage.hashCode());
        Long $totalMileage = this.getTotalMileage();
        // Long.hashCode XORs the high 32 bits into the low ones: 5 gives 5, while 4294967296 gives
        // (int)(4294967296 ^ 1) = 1, the same term as a mileage of 1.
        result = result * PRIME + ($totalMileage == null ? 43 : $totalMileage.hashCode());
        Integer $maxSpeed1 = this.getMaxSpeed1();
        result = result * PRIME + ($maxSpeed1 == null ? 43 : $maxSpeed1.hashCode());
        Integer $maxSpeed2 = this.getMaxSpeed2();
        result = result * PRIME + ($maxSpeed2 == null ? 43 : $maxSpeed2.hashCode());
        Integer $maxSpeed3 = this.getMaxSpeed3();
        result = result * PRIME + ($maxSpeed3 == null ? 43 : $maxSpeed3.hashCode());
        Integer $maxSpeed4 = this.getMaxSpeed4();
        result = result * PRIME + ($maxSpeed4 == null ? 43 : $maxSpeed4.hashCode());
        Boolean $atmosphereLight = this.getAtmosphereLight();
        // Boolean.hashCode is 1231 for true and 1237 for false, so toggling a light shifts this
        // term by 6 before later multiplications spread it.
        result = result * PRIME + ($atmosphereLight == null ? 43 : $atmosphereLight.hashCode());
        Boolean $leftLight = this.getLeftLight();
        result = result * PRIME + ($leftLight == null ? 43 : $leftLight.hashCode());
        Boolean $rightLight = this.getRightLight();
        result = result * PRIME + ($rightLight == null ? 43 : $rightLight.hashCode());
        Boolean $constantSpeed1 = this.getConstantSpeed1();
        result = result * PRIME + ($constantSpeed1 == null ? 43 : $constantSpeed1.hashCode());
        Boolean $electronicMachineryLock = this.getElectronicMachineryLock();
        result = result * PRIME + ($electronicMachineryLock == null ? 43 : $electronicMachineryLock.hashCode());
        Boolean $constantSpeed = this.getConstantSpeed();
        result = result * PRIME + ($constantSpeed == null ? 43 : $constantSpeed.hashCode());
        Integer $sound = this.getSound();
        result = result * PRIME + ($sound == null ? 43 : $sound.hashCode());
        Boolean $unit = this.getUnit();
        result = result * PRIME + ($unit == null ? 43 : $unit.hashCode());
        Boolean $zeroStart = this.getZeroStart();
        result = result * PRIME + ($zeroStart == null ? 43 : $zeroStart.hashCode());
        Boolean $endLight1 = this.getEndLight1();
        result = result * PRIME + ($endLight1 == null ? 43 : $endLight1.hashCode());
        Boolean $endLight0 = this.getEndLight0();
        result = result * PRIME + ($endLight0 == null ? 43 : $endLight0.hashCode());
        Boolean $startLight = this.getStartLight();
        result = result * PRIME + ($startLight == null ? 43 : $startLight.hashCode());
        Integer $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        Boolean $fingerLock = this.getFingerLock();
        result = result * PRIME + ($fingerLock == null ? 43 : $fingerLock.hashCode());
        Integer $voltageON = this.getVoltageON();
        result = result * PRIME + ($voltageON == null ? 43 : $voltageON.hashCode());
        Integer $voltageOFF = this.getVoltageOFF();
        result = result * PRIME + ($voltageOFF == null ? 43 : $voltageOFF.hashCode());
        Integer $mileage = this.getMileage();
        result = result * PRIME + ($mileage == null ? 43 : $mileage.hashCode());
        Integer $sensetive = this.getSensetive();
        result = result * PRIME + ($sensetive == null ? 43 : $sensetive.hashCode());
        Integer $angle = this.getAngle();
        result = result * PRIME + ($angle == null ? 43 : $angle.hashCode());
        Integer $twoWheel = this.getTwoWheel();
        result = result * PRIME + ($twoWheel == null ? 43 : $twoWheel.hashCode());
        Integer $lightColor = this.getLightColor();
        result = result * PRIME + ($lightColor == null ? 43 : $lightColor.hashCode());
        Integer $sportModeSet = this.getSportModeSet();
        result = result * PRIME + ($sportModeSet == null ? 43 : $sportModeSet.hashCode());
        Integer $limitSpeedModelMaxSpeed = this.getLimitSpeedModelMaxSpeed();
        result = result * PRIME + ($limitSpeedModelMaxSpeed == null ? 43 : $limitSpeedModelMaxSpeed.hashCode());
        Boolean $JLCar = this.getJLCar();
        // JLCar and errorCode come last, in the same order as in equals.
        result = result * PRIME + ($JLCar == null ? 43 : $JLCar.hashCode());
        String $errorCode = this.getErrorCode();
        // Int arithmetic overflows silently after a few fields and wraps around; the result still
        // stays a valid int.
        result = result * PRIME + ($errorCode == null ? 43 : $errorCode.hashCode());
        // Hash-based collections use this together with equals; matching hashes alone don't imply
        // equality.
        return result;
    }

    /**
     * Builds a readable dump of every field in declaration order, read via getters, in the form
     * HiboyDeviceState(gear=0, power=0, ...).
     */
    @Override
    public String toString() {
        // Concatenation prints null boxed values as the text null, and errorCode is not quoted, so
        // a null errorCode and the string "null" print the same.
        return "HiboyDeviceState(gear=" + this.getGear() + ", power=" + this.getPower() + ", speed=" + this.getSpeed() + ", voltage=" + this.getVoltage() + ", electricity=" + this.getElectricity() + ", electronicSpeedControllerTemp=" + this.getElectronicSpeedControllerTemp() + ", electronicMachineryTemp=" + this.getElectronicMachineryTemp() + ", subtotalMileage=" + this.getSubtotalMileage() + ", totalMileage=" + this.getTotalMileage() + ", maxSpeed1=" + this.getMaxSpeed1() + ", maxSpeed2=" + this.getMaxSpeed2() + ", maxSpeed3=" + this.getMaxSpeed3() + ", maxSpeed4=" + this.getMaxSpeed4() + ", atmosphereLight=" + this.getAtmosphereLight() + ", leftLight=" + this.getLeftLight() + ", rightLight=" + this.getRightLight() + ", constantSpeed1=" + this.getConstantSpeed1() + ", electronicMachineryLock=" + this.getElectronicMachineryLock() + ", constantSpeed=" + this.getConstantSpeed() + ", sound=" + this.getSound() + ", unit=" + this.getUnit() + ", zeroStart=" + this.getZeroStart() + ", endLight1=" + this.getEndLight1() + ", endLight0=" + this.getEndLight0() + ", startLight=" + this.getStartLight() + ", mode=" + this.getMode() + ", fingerLock=" + this.getFingerLock() + ", voltageON=" + this.getVoltageON() + ", voltageOFF=" + this.getVoltageOFF() + ", mileage=" + this.getMileage() + ", sensetive=" + this.getSensetive() + ", angle=" + this.getAngle() + ", twoWheel=" + this.getTwoWheel() + ", lightColor=" + this.getLightColor() + ", sportModeSet=" + this.getSportModeSet() + ", limitSpeedModelMaxSpeed=" + this.getLimitSpeedModelMaxSpeed() + ", errorCode=" + this.getErrorCode() + ", JLCar=" + this.getJLCar() + ")";
    }

    /**
     * Getters return the boxed field as stored; after setGear(null), unboxing the result into an
     * int throws NullPointerException. equals, hashCode and toString all read gear here, so
     * overriding this getter changes all three.
     */
    public Integer getGear() {
        return gear;
    }

    /**
     * Stores the value as given; the 0~3 range from the field comment is not checked, and null is
     * accepted.
     */
    public void setGear(Integer gear) {
        this.gear = gear;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getVoltage() {
        return voltage;
    }

    public void setVoltage(Integer voltage) {
        this.voltage = voltage;
    }

    public Integer getElectricity() {
        return electricity;
    }

    public void setElectricity(Integer electricity) {
        this.electricity = electricity;
    }

    /**
     * Both temperatures start at 10 rather than 0, so a fresh state is not equal to one where a
     * temperature was set to 0.
     */
    public Integer getElectronicSpeedControllerTemp() {
        return electronicSpeedControllerTemp;
    }

    public void setElectronicSpeedControllerTemp(Integer electronicSpeedControllerTemp) {
        this.electronicSpeedControllerTemp = electronicSpeedControllerTemp;
    }

    public Integer getElectronicMachineryTemp() {
        return electronicMachineryTemp;
    }

    public void setElectronicMachineryTemp(Integer electronicMachineryTemp) {
        this.electronicMachineryTemp = electronicMachineryTemp;
    }

    public Integer getSubtotalMileage() {
        return subtotalMileage;
    }

    public void setSubtotalMileage(Integer subtotalMileage) {
        this.subtotalMileage = subtotalMileage;
    }

    /**
     * Returns a Long, the only 64-bit numeric field; callers that mix it with Integer fields such
     * as subtotalMileage must convert.
     */
    public Long getTotalMileage() {
        return totalMileage;
    }

    /**
     * Takes a boxed Long, so an int literal needs an L suffix or a cast; passing an Integer does
     * not compile.
     */
    public void setTotalMileage(Long totalMileage) {
        this.totalMileage = totalMileage;
    }

    public Integer getMaxSpeed1() {
        return maxSpeed1;
    }

    public void setMaxSpeed1(Integer maxSpeed1) {
        this.maxSpeed1 = maxSpeed1;
    }

    public Integer getMaxSpeed2() {
        return maxSpeed2;
    }

    public void setMaxSpeed2(Integer maxSpeed2) {
        this.maxSpeed2 = maxSpeed2;
    }

    public Integer getMaxSpeed3() {
        return maxSpeed3;
    }

    public void setMaxSpeed3(Integer maxSpeed3) {
        this.maxSpeed3 = maxSpeed3;
    }

    public Integer getMaxSpeed4() {
        return maxSpeed4;
    }

    public void setMaxSpeed4(Integer maxSpeed4) {
        this.maxSpeed4 = maxSpeed4;
    }

    public Boolean getAtmosphereLight() {
        return atmosphereLight;
    }

    public void setAtmosphereLight(Boolean atmosphereLight) {
        this.atmosphereLight = atmosphereLight;
    }

    public Boolean getLeftLight() {
        return leftLight;
    }

    public void setLeftLight(Boolean leftLight) {
        this.leftLight = leftLight;
    }

    public Boolean getRightLight() {
        return rightLight;
    }

    public void setRightLight(Boolean rightLight) {
        this.rightLight = rightLight;
    }

    public Boolean getConstantSpeed1() {
        return constantSpeed1;
    }

    /**
     * Sets constantSpeed1 only; constantSpeed is a separate field that stays untouched, and the
     * two are compared and hashed independently.
     */
    public void setConstantSpeed1(Boolean constantSpeed1) {
        this.constantSpeed1 = constantSpeed1;
    }

    public Boolean getElectronicMachineryLock() {
        return electronicMachineryLock;
    }

    public void setElectronicMachineryLock(Boolean electronicMachineryLock) {
        this.electronicMachineryLock = electronicMachineryLock;
    }

    public Boolean getConstantSpeed() {
        return constantSpeed;
    }

    public void setConstantSpeed(Boolean constantSpeed) {
        this.constantSpeed = constantSpeed;
    }

    public Integer getSound() {
        return sound;
    }

    public void setSound(Integer sound) {
        this.sound = sound;
    }

    /**
     * Starts true; per the field comment, true means km.
     */
    public Boolean getUnit() {
        return unit;
    }

    /**
     * Accepts null, which equals treats as a third value distinct from true and false.
     */
    public void setUnit(Boolean unit) {
        this.unit = unit;
    }

    public Boolean getZeroStart() {
        return zeroStart;
    }

    public void setZeroStart(Boolean zeroStart) {
        this.zeroStart = zeroStart;
    }

    public Boolean getEndLight1() {
        return endLight1;
    }

    public void setEndLight1(Boolean endLight1) {
        this.endLight1 = endLight1;
    }

    public Boolean getEndLight0() {
        return endLight0;
    }

    public void setEndLight0(Boolean endLight0) {
        this.endLight0 = endLight0;
    }

    public Boolean getStartLight() {
        return startLight;
    }

    public void setStartLight(Boolean startLight) {
        this.startLight = startLight;
    }

    public Integer getMode() {
        return mode;
    }

    /**
     * mode starts at 1; the two temperatures start at 10, and every other numeric field starts at
     * 0, so code that detects unset values by zero must treat these three differently.
     */
    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Boolean getFingerLock() {
        return fingerLock;
    }

    public void setFingerLock(Boolean fingerLock) {
        this.fingerLock = fingerLock;
    }

    public Integer getVoltageON() {
        return voltageON;
    }

    public void setVoltageON(Integer voltageON) {
        this.voltageON = voltageON;
    }

    public Integer getVoltageOFF() {
        return voltageOFF;
    }

    public void setVoltageOFF(Integer voltageOFF) {
        this.voltageOFF = voltageOFF;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public Integer getSensetive() {
        return sensetive;
    }

    /**
     * No clamping to the 0~8 range from the field comment; an out-of-range value is stored,
     * compared and printed as is.
     */
    public void setSensetive(Integer sensetive) {
        this.sensetive = sensetive;
    }

    public Integer getAngle() {
        return angle;
    }

    /**
     * Like sensetive, the 0~99 range from the field comment is not enforced here.
     */
    public void setAngle(Integer angle) {
        this.angle = angle;
    }

    public Integer getTwoWheel() {
        return twoWheel;
    }

    public void setTwoWheel(Integer twoWheel) {
        this.twoWheel = twoWheel;
    }

    public Integer getLightColor() {
        return lightColor;
    }

    public void setLightColor(Integer lightColor) {
        this.lightColor = lightColor;
    }

    public Integer getSportModeSet() {
        return sportModeSet;
    }

    public void setSportModeSet(Integer sportModeSet) {
        this.sportModeSet = sportModeSet;
    }

    public Integer getLimitSpeedModelMaxSpeed() {
        return limitSpeedModelMaxSpeed;
    }

    public void setLimitSpeedModelMaxSpeed(Integer limitSpeedModelMaxSpeed) {
        this.limitSpeedModelMaxSpeed = limitSpeedModelMaxSpeed;
    }

    /**
     * May return null on a fresh object, since errorCode is the only field without an initializer.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Stores the reference as given; null and any string are different values to equals and
     * hashCode.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The accessor names keep the field's capitals, getJLCar and setJLCar, and the getter returns
     * a boxed Boolean that may be null after setJLCar(null).
     */
    public Boolean getJLCar() {
        return JLCar;
    }

    public void setJLCar(Boolean JLCar) {
        this.JLCar = JLCar;
    }
}
