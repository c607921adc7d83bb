/*
 * Plain data holder for traffic figures, with getters and setters and no logic. It carries two
 * groups of values. The first is a flow record with start, current and maximum amounts, an
 * identifier, and start and end times as longs. The second is a set of per-interface receive and
 * transmit counters, where byte and packet counts are floats and every other counter is kept as a
 * String.
 */
package com.lantalix.fd.infos;

public class FlowInfo {
    private int id;
    /**
     * The three flow amounts are independent; nothing here derives one from another or keeps flow
     * within maxFlow.
     */
    private float startFlow;
    private float flow;
    private float maxFlow;
    private String identifier;
    /**
     * Start and end times are separate longs with no check that endtime is not before startime.
     */
    private long startime;
    private long endtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getStartFlow() {
        return startFlow;
    }

    public void setStartFlow(float startFlow) {
        this.startFlow = startFlow;
    }

    public float getFlow() {
        return flow;
    }

    public void setFlow(float flow) {
        this.flow = flow;
    }

    public float getMaxFlow() {
        return maxFlow;
    }

    public void setMaxFlow(float maxFlow) {
        this.maxFlow = maxFlow;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getStartime() {
        return startime;
    }

    public void setStartime(long startime) {
        this.startime = startime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    /**
     * 端口标识
     */
    private String face;

    /**
     * 入参数
     */
    private String rx_errs;
    /**
     * The receive drop, fifo, frame, compressed and multicast counters stay as raw text, like the
     * error count, so converting them to numbers is left to callers.
     */
    private String rx_drop;
    private String rx_fifo;
    private String rx_frame;
    private String rx_compressed;
    private String rx_multicast;
    /**
     * Byte and packet counts are floats so they can be used in arithmetic directly, but a float
     * holds whole numbers exactly only up to 16,777,216, so a byte count of 16,777,217 is stored
     * rounded to 16,777,216.
     */
    private float rx_bytes;
    private float rx_packets;

    /**
     * 出参数
     */
    private String tx_errs;
    /**
     * Transmit counters other than bytes and packets are likewise text, including collisions and
     * carrier, which have no receive counterpart.
     */
    private String tx_drop;
    private String tx_fifo;
    private String tx_colls;
    private String tx_carrier;
    private String tx_compressed;
    /**
     * The same float precision limit as for the receive byte and packet counts applies to these
     * totals.
     */
    private float tx_bytes;
    private float tx_packets;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getRx_errs() {
        return rx_errs;
    }

    public void setRx_errs(String rx_errs) {
        this.rx_errs = rx_errs;
    }

    public String getRx_drop() {
        return rx_drop;
    }

    public void setRx_drop(String rx_drop) {
        this.rx_drop = rx_drop;
    }

    public String getRx_fifo() {
        return rx_fifo;
    }

    public void setRx_fifo(String rx_fifo) {
        this.rx_fifo = rx_fifo;
    }

    public String getRx_frame() {
        return rx_frame;
    }

    public void setRx_frame(String rx_frame) {
        this.rx_frame = rx_frame;
    }

    public String getRx_compressed() {
        return rx_compressed;
    }

    public void setRx_compressed(String rx_compressed) {
        this.rx_compressed = rx_compressed;
    }

    public String getRx_multicast() {
        return rx_multicast;
    }

    public void setRx_multicast(String rx_multicast) {
        this.rx_multicast = rx_multicast;
    }

    public String getTx_errs() {
        return tx_errs;
    }

    public void setTx_errs(String tx_errs) {
        this.tx_errs = tx_errs;
    }

    public String getTx_drop() {
        return tx_drop;
    }

    public void setTx_drop(String tx_drop) {
        this.tx_drop = tx_drop;
    }

    public String getTx_fifo() {
        return tx_fifo;
    }

    public void setTx_fifo(String tx_fifo) {
        this.tx_fifo = tx_fifo;
    }

    public String getTx_colls() {
        return tx_colls;
    }

    public void setTx_colls(String tx_colls) {
        this.tx_colls = tx_colls;
    }

    public String getTx_carrier() {
        return tx_carrier;
    }

    public void setTx_carrier(String tx_carrier) {
        this.tx_carrier = tx_carrier;
    }

    public String getTx_compressed() {
        return tx_compressed;
    }

    public void setTx_compressed(String tx_compressed) {
        this.tx_compressed = tx_compressed;
    }

    public float getRx_bytes() {
        return rx_bytes;
    }

    public void setRx_bytes(float rx_bytes) {
        this.rx_bytes = rx_bytes;
    }

    public float getRx_packets() {
        return rx_packets;
    }

    public void setRx_packets(float rx_packets) {
        this.rx_packets = rx_packets;
    }

    public float getTx_bytes() {
        return tx_bytes;
    }

    public void setTx_bytes(float tx_bytes) {
        this.tx_bytes = tx_bytes;
    }

    public float getTx_packets() {
        return tx_packets;
    }

    public void setTx_packets(float tx_packets) {
        this.tx_packets = tx_packets;
    }
}
