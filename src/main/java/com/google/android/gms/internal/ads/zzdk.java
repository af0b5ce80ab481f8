/*
 * Applies one fixed, branch-free pass of bitwise logic to the many fields of a shared zzdc object
 * held by reference. zzdk is built around that object, and its zza method reads current field
 * values, combines them with AND, OR, XOR and NOT, and writes the results back into the same
 * object, so every other holder of that object sees the changes. Many fields are read before the
 * method first writes them, so the outcome depends on whatever values earlier code left in the
 * state, and a second call starts from the values the first one left. Fields are reused as scratch
 * values and overwritten many times, so the order of statements decides which value each step
 * reads.
 */
package com.google.android.gms.internal.ads;

/**
 * Holds nothing but a reference to a zzdc object, and zza does all its work by reading and
 * assigning that object's fields. Two zzdk instances built on the same zzdc therefore act on the
 * same values.
 */
final class zzdk implements zzde {
    /**
     * Fixed at construction and never reassigned. If it is null, construction still succeeds, and
     * zza throws NullPointerException at its first field read, before any field has been changed.
     */
    private final zzdc zzvp;

    /**
     * Stores the given object itself rather than a copy, so the caller chooses which state zza
     * mutates and can read the results through its own reference after each call.
     */
    zzdk(zzdc cipherState) {
        this.zzvp = cipherState;
    }

    /**
     * Runs a fixed sequence of bitwise mixing steps over the fields of the shared state.
     * The byte array arguments are not read.
     */
    @Override
    public final void zza(byte[] key, byte[] iv) {
        // Every step here uses only AND, OR, XOR and NOT, with no shift, arithmetic or branch. Bit
        // k of any result therefore depends only on bit k of its inputs, so each bit position is
        // an independent lane and nothing can overflow. zzsp first becomes the zzpe bits clear in
        // zzpu: in the low four bits, zzpe 1100 and zzpu 1010 give 0100. That value is folded into
        // zztu and then replaced.
        this.zzvp.zzsp = this.zzvp.zzpe & (~this.zzvp.zzpu);
        this.zzvp.zztu = this.zzvp.zztu ^ this.zzvp.zzsp;
        // This second zzsp, zzsa XOR (zzpu OR zzqc), is not written again until after zzpm's first
        // update, where it serves as the mask for zzpm. Any new write to zzsp in between would
        // change that later result.
        this.zzvp.zzsp = this.zzvp.zzpu | this.zzvp.zzqc;
        this.zzvp.zzsp = this.zzvp.zzsa ^ this.zzvp.zzsp;
        // zzrl holds zzpu XOR zzpe for three uses: zztm adds zzqc, and zzra keeps the zzrl bits
        // where zzqc is clear. Much later zzrl is ORed with the updated zzpm, still holding this
        // value because nothing writes it in between.
        this.zzvp.zzrl = this.zzvp.zzpu ^ this.zzvp.zzpe;
        this.zzvp.zztm = this.zzvp.zzrl ^ this.zzvp.zzqc;
        this.zzvp.zzra = this.zzvp.zzrl & (~this.zzvp.zzqc);
        // The incoming zztk is never read; it is replaced by the bits set in both zzpu and zzpe.
        // That value stays in zztk until it is ORed with the updated zzpm, so the steps between
        // can use it as a fixed mask.
        this.zzvp.zztk = this.zzvp.zzpu & this.zzvp.zzpe;
        // Together with the next step this leaves zztl equal to zztk AND zzqc, since x XOR (x AND
        // NOT y) equals x AND y. With zztk 0110 and zzqc 0011, zztk AND NOT zzqc is 0100, and XOR
        // with 0110 gives 0010.
        this.zzvp.zztl = this.zzvp.zztk & (~this.zzvp.zzqc);
        this.zzvp.zztl = this.zzvp.zztk ^ this.zzvp.zztl;
        // zzue and zzsj start from the same value, zzqc OR zztk. zzue is XORed with zzsa at once,
        // while zzsj keeps the plain OR until it is widened by the updated zzpm.
        this.zzvp.zzue = this.zzvp.zzqc | this.zzvp.zztk;
        this.zzvp.zzue = this.zzvp.zzsa ^ this.zzvp.zzue;
        this.zzvp.zzsj = this.zzvp.zzqc | this.zzvp.zztk;
        // Because zztk is zzpu AND zzpe, zzpe AND NOT zztk reduces to zzpe AND NOT zzpu, the same
        // value the first zzsp held. zzqq then becomes zzsa XOR (zzqc OR that value).
        this.zzvp.zzsb = this.zzvp.zzpe & (~this.zzvp.zztk);
        this.zzvp.zzqq = this.zzvp.zzqc | this.zzvp.zzsb;
        this.zzvp.zzqq = this.zzvp.zzsa ^ this.zzvp.zzqq;
        // zzuj and zzta flip the same mask, the bits set in zzpu and zzpe but clear in zzqc, in
        // zzpu and zzpe respectively. zzpu 1110, zzpe 0111 and zzqc 0010 give zztk 0110, mask
        // 0100, zzuj 1010 and zzta 0011.
        this.zzvp.zzuj = this.zzvp.zztk & (~this.zzvp.zzqc);
        this.zzvp.zzuj = this.zzvp.zzpu ^ this.zzvp.zzuj;
        this.zzvp.zzta = this.zzvp.zztk & (~this.zzvp.zzqc);
        this.zzvp.zzta = this.zzvp.zzpe ^ this.zzvp.zzta;
        // zzrf, zzrw, zzrx and zzqv are read here with the values they held before the call. Each
        // is overwritten later in the method before it is read again for anything else, so their
        // incoming values affect the state only through the zzoi update below.
        this.zzvp.zzrf = this.zzvp.zzrf & (~this.zzvp.zzpj);
        this.zzvp.zzrf = this.zzvp.zzrw ^ this.zzvp.zzrf;
        this.zzvp.zzqv = this.zzvp.zzpj | this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzrx ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzpz & (~this.zzvp.zzqv);
        this.zzvp.zzqv = this.zzvp.zzrf ^ this.zzvp.zzqv;
        // XORing the derived value into zzoi keeps the old zzoi and flips exactly the bits set in
        // the derived value: derived 0101 applied to zzoi 0011 gives 0110. zzoi gets a second
        // update near the end, so every read of zzoi in between sees this intermediate value.
        this.zzvp.zzoi = this.zzvp.zzqv ^ this.zzvp.zzoi;
        // The next five steps form a chain in which each field is XORed with the previous link.
        // Unrolled, the new zzpa is the old zzpa XOR zzqv XOR the incoming zzte, zzqw and zzri.
        // Those three are overwritten right after the chain, which leaves zzpa as its lasting
        // result.
        this.zzvp.zzqv = this.zzvp.zzpb & this.zzvp.zzpj;
        this.zzvp.zzqv = this.zzvp.zzod ^ this.zzvp.zzqv;
        this.zzvp.zzte = this.zzvp.zzqv ^ this.zzvp.zzte;
        this.zzvp.zzqw = this.zzvp.zzte ^ this.zzvp.zzqw;
        this.zzvp.zzri = this.zzvp.zzqw ^ this.zzvp.zzri;
        this.zzvp.zzpa = this.zzvp.zzri ^ this.zzvp.zzpa;
        // These writes must come after the chain, which needs the old zzri, zzqw and zzte. zzri
        // becomes the zzos bits outside the new zzpa, and zzqw and zzte both become zzpa OR zzos.
        this.zzvp.zzri = this.zzvp.zzos & (~this.zzvp.zzpa);
        this.zzvp.zzqw = this.zzvp.zzpa | this.zzvp.zzos;
        this.zzvp.zzte = this.zzvp.zzpa | this.zzvp.zzos;
        // x XOR (x OR y) equals y AND NOT x, so zzte becomes zzpa AND NOT zzos: zzpa 1010 and zzos
        // 0110 OR to 1110, and XOR with zzos gives 1000. The next two steps keep the zzpi bits
        // outside that value and clear the zzok bits. zzte holds the result until it is combined
        // with zzqw after zzoc's update.
        this.zzvp.zzte = this.zzvp.zzos ^ this.zzvp.zzte;
        this.zzvp.zzte = this.zzvp.zzpi & (~this.zzvp.zzte);
        this.zzvp.zzte = this.zzvp.zzte & (~this.zzvp.zzok);
        // ORing forces every bit set in the new zzpa on in zzsd. zzsd is later XORed with zzua and
        // passed through zzsv into zzob, so bits forced here can still be flipped there.
        this.zzvp.zzsd = this.zzvp.zzpa | this.zzvp.zzsd;
        // These steps rebuild zzqg from its own old value and the incoming zzso, zzua and zztd.
        // Unrolled, the new zzqg is zzqg XOR zztd XOR zzua XOR (zzso AND NOT zzpj). Together with
        // zzpq, zzpi and zzoe, it is the main input of the block that follows.
        this.zzvp.zzso = this.zzvp.zzso & (~this.zzvp.zzpj);
        this.zzvp.zzso = this.zzvp.zzua ^ this.zzvp.zzso;
        this.zzvp.zztd = this.zzvp.zzso ^ this.zzvp.zztd;
        this.zzvp.zzqg = this.zzvp.zztd ^ this.zzvp.zzqg;
        // The block keeps the two-input combinations of zzqg and zzpq it needs in separate fields.
        // zztd is the AND; further on, zzso and zzrx start as zzpq AND NOT zzqg, zzsv as zzqg AND
        // NOT zzpq, zztj as the OR and zzqp as the XOR. With zzqg 1010 and zzpq 1100 these are
        // 1000, 0100, 0010, 1110 and 0110.
        this.zzvp.zztd = this.zzvp.zzqg & this.zzvp.zzpq;
        // zzts becomes zzqg XOR ((zztd XOR old zzts) OR zzoe), so wherever zzoe is set the result
        // is simply the inverted zzqg bit.
        this.zzvp.zzts = this.zzvp.zztd ^ this.zzvp.zzts;
        this.zzvp.zzts = this.zzvp.zzts | this.zzvp.zzoe;
        this.zzvp.zzts = this.zzvp.zzqg ^ this.zzvp.zzts;
        // zztd XOR (zzpi AND zztd) reduces to zztd AND NOT zzpi. It is XORed into the incoming
        // zzrz, and the OR with zzpa makes zzrz set wherever zzpa is set, until zzqv is XORed in
        // below.
        this.zzvp.zzso = this.zzvp.zzpi & this.zzvp.zztd;
        this.zzvp.zzso = this.zzvp.zztd ^ this.zzvp.zzso;
        this.zzvp.zzrz = this.zzvp.zzso ^ this.zzvp.zzrz;
        this.zzvp.zzrz = this.zzvp.zzpa | this.zzvp.zzrz;
        this.zzvp.zzso = this.zzvp.zzpq & (~this.zzvp.zztd);
        // zzua and zzqv both start as zzpi AND NOT zzso; zzua keeps it for later, and zzqv becomes
        // the zzoe bits outside it. The incoming zzua was last read in the zzqg update, so this
        // write has to stay after that step.
        this.zzvp.zzua = this.zzvp.zzpi & (~this.zzvp.zzso);
        this.zzvp.zzqv = this.zzvp.zzpi & (~this.zzvp.zzso);
        this.zzvp.zzqv = this.zzvp.zzoe & (~this.zzvp.zzqv);
        this.zzvp.zzrf = this.zzvp.zzso ^ this.zzvp.zzpi;
        // zzrx is recomputed as zzpq AND NOT zzqg, the value zzso also got, and narrowed to zzpi.
        // zzrw then keeps the zzoe bits outside it, replacing the incoming zzrw that the first
        // zzrf step used.
        this.zzvp.zzrx = this.zzvp.zzpq & (~this.zzvp.zzqg);
        this.zzvp.zzrx = this.zzvp.zzpi & this.zzvp.zzrx;
        this.zzvp.zzrw = this.zzvp.zzoe & (~this.zzvp.zzrx);
        // zzsq is XORed with zzqg and drives zzqx, which unrolls to zzpy OR (zzsq XOR (zzpa OR
        // zzsq OR zzoe)). Any bit set in zzpy ends up set in zzqx. zzsq is then reused as zzpi AND
        // zzqg.
        this.zzvp.zzsq = this.zzvp.zzqg ^ this.zzvp.zzsq;
        this.zzvp.zzqx = this.zzvp.zzsq | this.zzvp.zzoe;
        this.zzvp.zzqx = this.zzvp.zzpa | this.zzvp.zzqx;
        this.zzvp.zzqx = this.zzvp.zzsq ^ this.zzvp.zzqx;
        this.zzvp.zzqx = this.zzvp.zzpy | this.zzvp.zzqx;
        this.zzvp.zzsq = this.zzvp.zzpi & this.zzvp.zzqg;
        this.zzvp.zzqf = this.zzvp.zzsq & (~this.zzvp.zzoe);
        this.zzvp.zzsv = this.zzvp.zzqg & (~this.zzvp.zzpq);
        // zztz combines its incoming value with zzqg AND NOT zzpq. It is read twice more: masked
        // by zzoe, and later as the base of the zzua value that leads into zzob.
        this.zzvp.zztz = this.zzvp.zzsv ^ this.zzvp.zztz;
        this.zzvp.zzsv = this.zzvp.zzoe & this.zzvp.zztz;
        this.zzvp.zzsv = this.zzvp.zzpa | this.zzvp.zzsv;
        this.zzvp.zztj = this.zzvp.zzqg | this.zzvp.zzpq;
        // The incoming zzqp is read only in this step, XORed with zztj and passed on into zzqv and
        // zzrz. The next write to zzqp replaces it with zzqg XOR zzpq for the remaining steps.
        this.zzvp.zzqp = this.zzvp.zztj ^ this.zzvp.zzqp;
        this.zzvp.zzqv = this.zzvp.zzqp ^ this.zzvp.zzqv;
        this.zzvp.zzrz = this.zzvp.zzqv ^ this.zzvp.zzrz;
        this.zzvp.zzrw = this.zzvp.zztj ^ this.zzvp.zzrw;
        this.zzvp.zzrw = this.zzvp.zzrw & (~this.zzvp.zzpa);
        this.zzvp.zzqv = this.zzvp.zzoe & (~this.zzvp.zzqg);
        this.zzvp.zzqp = this.zzvp.zzqg ^ this.zzvp.zzpq;
        // zzre mixes zzqp, zzso, zzsq, zzqf and zzrz under the zzpi, zzoe, zzpa and zzpy masks
        // before being XORed into zzsc, which later serves as a mask after zzpb's update. Wherever
        // zzpy is set, the chain yields the inverted zzrz bit.
        this.zzvp.zzre = this.zzvp.zzpi & this.zzvp.zzqp;
        this.zzvp.zzre = this.zzvp.zzso ^ this.zzvp.zzre;
        this.zzvp.zzre = this.zzvp.zzoe & (~this.zzvp.zzre);
        this.zzvp.zzre = this.zzvp.zzsq ^ this.zzvp.zzre;
        this.zzvp.zzre = this.zzvp.zzre & (~this.zzvp.zzpa);
        this.zzvp.zzre = this.zzvp.zzqf ^ this.zzvp.zzre;
        this.zzvp.zzre = this.zzvp.zzpy | this.zzvp.zzre;
        this.zzvp.zzre = this.zzvp.zzrz ^ this.zzvp.zzre;
        this.zzvp.zzsc = this.zzvp.zzre ^ this.zzvp.zzsc;
        // zzto is its incoming value XOR zzqp XOR zzoe. It is read once, as the last term of the
        // zzsv chain that goes into zzqx and zzop.
        this.zzvp.zzto = this.zzvp.zzqp ^ this.zzvp.zzto;
        this.zzvp.zzto = this.zzvp.zzto ^ this.zzvp.zzoe;
        // zzua, still zzpi AND NOT zzso, is XORed with zzqp, cleared where zzoe is set, XORed with
        // zzrf and then folded into zzsd. zzua is rebuilt twice more from zzoe, zzqp, zzpi and
        // zztd, each time right after its previous value has been consumed.
        this.zzvp.zzua = this.zzvp.zzqp ^ this.zzvp.zzua;
        this.zzvp.zzua = this.zzvp.zzua & (~this.zzvp.zzoe);
        this.zzvp.zzua = this.zzvp.zzrf ^ this.zzvp.zzua;
        this.zzvp.zzsd = this.zzvp.zzua ^ this.zzvp.zzsd;
        this.zzvp.zzua = this.zzvp.zzoe & this.zzvp.zzqp;
        this.zzvp.zzua = this.zzvp.zzrf ^ this.zzvp.zzua;
        this.zzvp.zzrw = this.zzvp.zzua ^ this.zzvp.zzrw;
        this.zzvp.zzua = this.zzvp.zzpi & this.zzvp.zzqp;
        this.zzvp.zzua = this.zzvp.zztd ^ this.zzvp.zzua;
        this.zzvp.zzua = this.zzvp.zzua | this.zzvp.zzoe;
        this.zzvp.zzua = this.zzvp.zztz ^ this.zzvp.zzua;
        this.zzvp.zzsv = this.zzvp.zzua ^ this.zzvp.zzsv;
        // Clearing the zzpy bits before the XOR with zzsd means that wherever zzpy is set, the
        // value folded into zzob comes from zzsd alone.
        this.zzvp.zzsv = this.zzvp.zzsv & (~this.zzvp.zzpy);
        this.zzvp.zzsv = this.zzvp.zzsd ^ this.zzvp.zzsv;
        this.zzvp.zzob = this.zzvp.zzsv ^ this.zzvp.zzob;
        // zzsv is reused for a second chain that ends in zzqx. Because zzqx already holds the
        // zzpy-ORed value from above, the zzop update unrolls to zzop XOR that zzqx XOR this
        // chain.
        this.zzvp.zzsv = this.zzvp.zzpi & (~this.zzvp.zzqp);
        this.zzvp.zzsv = this.zzvp.zztj ^ this.zzvp.zzsv;
        this.zzvp.zzsv = this.zzvp.zzsv | this.zzvp.zzoe;
        this.zzvp.zzsv = this.zzvp.zzrx ^ this.zzvp.zzsv;
        this.zzvp.zzsv = this.zzvp.zzsv & (~this.zzvp.zzpa);
        this.zzvp.zzsv = this.zzvp.zzto ^ this.zzvp.zzsv;
        this.zzvp.zzqx = this.zzvp.zzsv ^ this.zzvp.zzqx;
        this.zzvp.zzop = this.zzvp.zzqx ^ this.zzvp.zzop;
        // zztp, zzqp, zzts, zzpa, zzpy and zzrw combine into zzqv, which is XORed into zzpl.
        // Wherever zzpy is set, the bit applied to zzpl is the inverted zzrw bit.
        this.zzvp.zztp = this.zzvp.zzqp ^ this.zzvp.zztp;
        this.zzvp.zzqv = this.zzvp.zztp ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzpa | this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzts ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzpy | this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzrw ^ this.zzvp.zzqv;
        this.zzvp.zzpl = this.zzvp.zzqv ^ this.zzvp.zzpl;
        // zzqv saves zzoh OR zzpl. No step writes zzqv again until the zzpt section XORs it with
        // zzqi, so that step and the later zzqj masking see exactly this value.
        this.zzvp.zzqv = this.zzvp.zzoh | this.zzvp.zzpl;
        // zzpx is updated from the incoming zzqi, zztb and zzot, and the new zzpx then selects
        // bits in a series of fields. For zztv, zztc, zzrq, zzse and zzsm the step keeps the zzpx
        // bits that are clear in the field's old value, while zzqt and zzsi keep the bits set in
        // both. With zzpx 1100 and old value 1010, the first form gives 0100 and the second 1000.
        this.zzvp.zzqi = this.zzvp.zztb | this.zzvp.zzqi;
        this.zzvp.zzqi = this.zzvp.zzot ^ this.zzvp.zzqi;
        this.zzvp.zzpx = this.zzvp.zzqi ^ this.zzvp.zzpx;
        this.zzvp.zzqt = this.zzvp.zzqt & this.zzvp.zzpx;
        this.zzvp.zzqt = this.zzvp.zzsu ^ this.zzvp.zzqt;
        this.zzvp.zztv = this.zzvp.zzpx & (~this.zzvp.zztv);
        this.zzvp.zztv = this.zzvp.zzst ^ this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zztv & (~this.zzvp.zzrj);
        this.zzvp.zztc = this.zzvp.zzpx & (~this.zzvp.zztc);
        this.zzvp.zztc = this.zzvp.zzty ^ this.zzvp.zztc;
        this.zzvp.zzrq = this.zzvp.zzpx & (~this.zzvp.zzrq);
        this.zzvp.zzrq = this.zzvp.zzsl ^ this.zzvp.zzrq;
        // ORing with zzrj sets every zzrj bit before zzqt is XORed in, so wherever zzrj is set,
        // the bit applied to zzpm is the inverted zzqt bit.
        this.zzvp.zzrq = this.zzvp.zzrj | this.zzvp.zzrq;
        this.zzvp.zzrq = this.zzvp.zzqt ^ this.zzvp.zzrq;
        this.zzvp.zzpm = this.zzvp.zzrq ^ this.zzvp.zzpm;
        // zzrq is set to zzoi AND NOT (zzuc XOR (zzpm OR zzsa)). It then waits while zzuc, zzqt,
        // zzsj, zzue and zzud are updated, and only after that is it combined with zzud and masked
        // by zzqk.
        this.zzvp.zzrq = this.zzvp.zzpm | this.zzvp.zzsa;
        this.zzvp.zzrq = this.zzvp.zzuc ^ this.zzvp.zzrq;
        this.zzvp.zzrq = this.zzvp.zzoi & (~this.zzvp.zzrq);
        // zztm has not been written since it became zzrl XOR zzqc, so it now equals zzpu XOR zzpe
        // XOR zzqc XOR the new zzpm. It is read once, when zztl is built, and then replaced by
        // zztg AND NOT zzod.
        this.zzvp.zztm = this.zzvp.zztm ^ this.zzvp.zzpm;
        // The incoming zztr is read here and again in the zzsp and zzqq steps, before being
        // narrowed by zzpm and XORed with zzuj. zzqt unrolls to zzqk AND NOT (zzuc AND NOT zzoi),
        // because x XOR (x AND y) equals x AND NOT y.
        this.zzvp.zzuc = this.zzvp.zzpm & (~this.zzvp.zztr);
        this.zzvp.zzuc = this.zzvp.zztl ^ this.zzvp.zzuc;
        this.zzvp.zzqt = this.zzvp.zzuc & this.zzvp.zzoi;
        this.zzvp.zzqt = this.zzvp.zzuc ^ this.zzvp.zzqt;
        this.zzvp.zzqt = this.zzvp.zzqk & (~this.zzvp.zzqt);
        this.zzvp.zzsj = this.zzvp.zzpm | this.zzvp.zzsj;
        this.zzvp.zzsj = this.zzvp.zzra ^ this.zzvp.zzsj;
        this.zzvp.zzsj = this.zzvp.zzoi & this.zzvp.zzsj;
        this.zzvp.zzue = this.zzvp.zzue & (~this.zzvp.zzpm);
        this.zzvp.zzue = this.zzvp.zzrm ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzoi & (~this.zzvp.zzue);
        this.zzvp.zzsp = this.zzvp.zzpm & (~this.zzvp.zzsp);
        this.zzvp.zzsp = this.zzvp.zztr ^ this.zzvp.zzsp;
        this.zzvp.zzue = this.zzvp.zzsp ^ this.zzvp.zzue;
        this.zzvp.zzud = this.zzvp.zzud & (~this.zzvp.zzpm);
        this.zzvp.zzud = this.zzvp.zzqc ^ this.zzvp.zzud;
        this.zzvp.zzrq = this.zzvp.zzud ^ this.zzvp.zzrq;
        this.zzvp.zzrq = this.zzvp.zzqk & this.zzvp.zzrq;
        // zztl, which has held zztk AND zzqc since the start, loses its zzpm bits, is XORed back
        // with zztk and is then kept only outside zzoi. With zztk 0110, zzqc 0011 and zzpm 0010,
        // zztl goes from 0010 to 0000 to 0110.
        this.zzvp.zztl = this.zzvp.zztl & (~this.zzvp.zzpm);
        this.zzvp.zztl = this.zzvp.zztk ^ this.zzvp.zztl;
        this.zzvp.zztl = this.zzvp.zzoi & (~this.zzvp.zztl);
        this.zzvp.zztl = this.zzvp.zztm ^ this.zzvp.zztl;
        this.zzvp.zzrq = this.zzvp.zztl ^ this.zzvp.zzrq;
        // zzod is written only here, as its old value XOR zzrq. The new zzod, together with zztg,
        // drives the combinations right after this step and again once zzoz and zzpb are updated.
        this.zzvp.zzod = this.zzvp.zzrq ^ this.zzvp.zzod;
        // zzrq, zztl and zzud each start as zztg OR zzod, and zztm becomes zztg AND NOT zzod.
        // zzsp, by x XOR (x OR y) equals y AND NOT x, becomes zzod AND NOT zztg. With zztg 1100
        // and zzod 1010 these are 1110, 0100 and 0010.
        this.zzvp.zzrq = this.zzvp.zztg | this.zzvp.zzod;
        this.zzvp.zztl = this.zzvp.zztg | this.zzvp.zzod;
        this.zzvp.zztm = this.zzvp.zztg & (~this.zzvp.zzod);
        this.zzvp.zzud = this.zzvp.zztg | this.zzvp.zzod;
        this.zzvp.zzsp = this.zzvp.zzod | this.zzvp.zztg;
        this.zzvp.zzsp = this.zzvp.zztg ^ this.zzvp.zzsp;
        // zzsa is widened by zzpm and XORed with zztu, which still holds its incoming value XOR
        // the first zzsp. The result is kept until it joins the zztk chain that updates zzor.
        this.zzvp.zzsa = this.zzvp.zzpm | this.zzvp.zzsa;
        this.zzvp.zzsa = this.zzvp.zztu ^ this.zzvp.zzsa;
        this.zzvp.zzqq = this.zzvp.zzpm | this.zzvp.zzqq;
        this.zzvp.zzqq = this.zzvp.zztr ^ this.zzvp.zzqq;
        this.zzvp.zzsj = this.zzvp.zzqq ^ this.zzvp.zzsj;
        // From here to zzpj's update, zzow, zzog and the new zzpm are combined pairwise and then
        // filtered by zzpe and zzrh. zzuj, zztu, zzrm, zzsl, zzuc, zzst, zzsr and zzty are
        // reassigned several times, so each read depends on exactly where it sits.
        this.zzvp.zzqq = this.zzvp.zzow & (~this.zzvp.zzpm);
        this.zzvp.zztr = this.zzvp.zztr & (~this.zzvp.zzpm);
        this.zzvp.zztr = this.zzvp.zzuj ^ this.zzvp.zztr;
        // zztu and zzrm both start as zzow AND (zzpm OR zzog). zzuj is narrowed to zzpm AND NOT
        // zzog, since (x OR y) AND NOT y equals x AND NOT y. With zzpm 1100, zzog 1010 and zzow
        // 0111, these give 0110 and 0100.
        this.zzvp.zzuj = this.zzvp.zzpm | this.zzvp.zzog;
        this.zzvp.zztu = this.zzvp.zzow & this.zzvp.zzuj;
        this.zzvp.zzrm = this.zzvp.zzow & this.zzvp.zzuj;
        this.zzvp.zzuj = this.zzvp.zzuj & (~this.zzvp.zzog);
        this.zzvp.zztu = this.zzvp.zzuj ^ this.zzvp.zztu;
        this.zzvp.zztu = this.zzvp.zzpe & (~this.zzvp.zztu);
        this.zzvp.zzuj = this.zzvp.zzow & (~this.zzvp.zzpm);
        this.zzvp.zzuc = this.zzvp.zzow & this.zzvp.zzpm;
        // zzsl is zzog AND NOT zzpm. XORed with zzrm, it goes into zzry, which is then limited to
        // the zzrh bits, so zzry has no bit outside zzrh until zzty is XORed in.
        this.zzvp.zzsl = this.zzvp.zzog & (~this.zzvp.zzpm);
        this.zzvp.zzrm = this.zzvp.zzsl ^ this.zzvp.zzrm;
        this.zzvp.zzry = this.zzvp.zzrm ^ this.zzvp.zzry;
        this.zzvp.zzry = this.zzvp.zzrh & this.zzvp.zzry;
        this.zzvp.zzsl = this.zzvp.zzow & this.zzvp.zzsl;
        this.zzvp.zzsl = this.zzvp.zzog ^ this.zzvp.zzsl;
        this.zzvp.zzrm = this.zzvp.zzpm & this.zzvp.zzog;
        this.zzvp.zzuc = this.zzvp.zzrm ^ this.zzvp.zzuc;
        this.zzvp.zzuc = this.zzvp.zzpe & (~this.zzvp.zzuc);
        this.zzvp.zzuc = this.zzvp.zzsl ^ this.zzvp.zzuc;
        this.zzvp.zzty = this.zzvp.zzow & this.zzvp.zzrm;
        this.zzvp.zzty = this.zzvp.zzpe & (~this.zzvp.zzty);
        this.zzvp.zzty = this.zzvp.zzsr ^ this.zzvp.zzty;
        this.zzvp.zzry = this.zzvp.zzty ^ this.zzvp.zzry;
        // Both steps read the same zzry, so zzty must be computed before zzry is narrowed: zzty
        // gets zzry OR zzss, and zzry keeps zzry AND zzss. In the other order, zzty would be zzss
        // OR (zzry AND zzss), which is just zzss.
        this.zzvp.zzty = this.zzvp.zzry | this.zzvp.zzss;
        this.zzvp.zzry = this.zzvp.zzry & this.zzvp.zzss;
        this.zzvp.zzsr = this.zzvp.zzow & (~this.zzvp.zzrm);
        this.zzvp.zzsr = this.zzvp.zzpe & (~this.zzvp.zzsr);
        this.zzvp.zzst = this.zzvp.zzow & (~this.zzvp.zzrm);
        this.zzvp.zzst = this.zzvp.zzpm ^ this.zzvp.zzst;
        this.zzvp.zzrt = this.zzvp.zzst ^ this.zzvp.zzrt;
        this.zzvp.zzrt = this.zzvp.zzrh & (~this.zzvp.zzrt);
        this.zzvp.zzuj = this.zzvp.zzrm ^ this.zzvp.zzuj;
        this.zzvp.zzst = this.zzvp.zzpe & this.zzvp.zzuj;
        this.zzvp.zzst = this.zzvp.zzsl ^ this.zzvp.zzst;
        this.zzvp.zzst = this.zzvp.zzrh & (~this.zzvp.zzst);
        this.zzvp.zzuj = this.zzvp.zzpe & this.zzvp.zzuj;
        this.zzvp.zzrm = this.zzvp.zzog & (~this.zzvp.zzrm);
        this.zzvp.zzqq = this.zzvp.zzrm ^ this.zzvp.zzqq;
        this.zzvp.zzuj = this.zzvp.zzqq ^ this.zzvp.zzuj;
        this.zzvp.zzuj = this.zzvp.zzrh & (~this.zzvp.zzuj);
        this.zzvp.zzuj = this.zzvp.zzuc ^ this.zzvp.zzuj;
        this.zzvp.zzrm = this.zzvp.zzow & (~this.zzvp.zzrm);
        this.zzvp.zzrm = this.zzvp.zzpm ^ this.zzvp.zzrm;
        this.zzvp.zztu = this.zzvp.zzrm ^ this.zzvp.zztu;
        this.zzvp.zzrt = this.zzvp.zztu ^ this.zzvp.zzrt;
        // zzrt feeds two results. zztu becomes zzuj XOR (zzrt OR zzss) XOR zzpx, and zzpj is XORed
        // with zzuj XOR (zzss AND zzrt). zztu must come first because the step between overwrites
        // zzrt.
        this.zzvp.zztu = this.zzvp.zzrt | this.zzvp.zzss;
        this.zzvp.zztu = this.zzvp.zzuj ^ this.zzvp.zztu;
        this.zzvp.zztu = this.zzvp.zztu ^ this.zzvp.zzpx;
        this.zzvp.zzud = this.zzvp.zztu & (~this.zzvp.zzud);
        this.zzvp.zzrt = this.zzvp.zzss & this.zzvp.zzrt;
        this.zzvp.zzrt = this.zzvp.zzuj ^ this.zzvp.zzrt;
        // zzpj is written only here. The earlier steps masked with its incoming value and every
        // later step sees the new one, so moving this step changes which zzpj each of them uses.
        this.zzvp.zzpj = this.zzvp.zzrt ^ this.zzvp.zzpj;
        this.zzvp.zzrt = this.zzvp.zzsp & (~this.zzvp.zzpj);
        // Unrolled, zzqb gains zzst XOR the zzry from above, and zzql gains zzst XOR the zzty from
        // above, where zzst is the zzsr-adjusted value built just before.
        this.zzvp.zzsr = this.zzvp.zzrm ^ this.zzvp.zzsr;
        this.zzvp.zzst = this.zzvp.zzsr ^ this.zzvp.zzst;
        this.zzvp.zzry = this.zzvp.zzst ^ this.zzvp.zzry;
        this.zzvp.zzqb = this.zzvp.zzry ^ this.zzvp.zzqb;
        this.zzvp.zzty = this.zzvp.zzst ^ this.zzvp.zzty;
        this.zzvp.zzql = this.zzvp.zzty ^ this.zzvp.zzql;
        // zzob XOR (zzql AND NOT zzob) equals zzql OR zzob. With zzob 1100 and zzql 1010, zzql AND
        // NOT zzob is 0010 and the XOR gives 1110. zzst then takes the bits set in both.
        this.zzvp.zzty = this.zzvp.zzql & (~this.zzvp.zzob);
        this.zzvp.zzty = this.zzvp.zzob ^ this.zzvp.zzty;
        this.zzvp.zzst = this.zzvp.zzql & this.zzvp.zzob;
        // zzrl still holds zzpu XOR zzpe from the start. It is widened by zzpm, XORed with zzta,
        // kept only outside zzoi and XORed with zztr, then added to zzqt and from there XORed into
        // zzox.
        this.zzvp.zzrl = this.zzvp.zzpm | this.zzvp.zzrl;
        this.zzvp.zzrl = this.zzvp.zzta ^ this.zzvp.zzrl;
        this.zzvp.zzrl = this.zzvp.zzoi & (~this.zzvp.zzrl);
        this.zzvp.zzrl = this.zzvp.zztr ^ this.zzvp.zzrl;
        this.zzvp.zzqt = this.zzvp.zzrl ^ this.zzvp.zzqt;
        this.zzvp.zzox = this.zzvp.zzqt ^ this.zzvp.zzox;
        this.zzvp.zzrv = this.zzvp.zzpm | this.zzvp.zzrv;
        this.zzvp.zzrv = this.zzvp.zzra ^ this.zzvp.zzrv;
        this.zzvp.zzrv = this.zzvp.zzoi & (~this.zzvp.zzrv);
        this.zzvp.zzrv = this.zzvp.zzsb ^ this.zzvp.zzrv;
        this.zzvp.zzrv = this.zzvp.zzqk & (~this.zzvp.zzrv);
        this.zzvp.zzrv = this.zzvp.zzsj ^ this.zzvp.zzrv;
        this.zzvp.zzof = this.zzvp.zzrv ^ this.zzvp.zzof;
        // These steps form the combinations of zzof and zzov. zzrv is the AND; zzsj and zzqt are
        // zzov AND NOT zzof; zzsb and zzry are zzof AND NOT zzov; zztr is the XOR and zzta the OR.
        // With zzof 1100 and zzov 1010 these are 1000, 0010, 0100, 0110 and 1110.
        this.zzvp.zzrv = this.zzvp.zzof & this.zzvp.zzov;
        this.zzvp.zzsj = this.zzvp.zzov & (~this.zzvp.zzrv);
        this.zzvp.zzsb = this.zzvp.zzof & (~this.zzvp.zzov);
        this.zzvp.zzra = this.zzvp.zzsb & (~this.zzvp.zzpl);
        this.zzvp.zzqt = this.zzvp.zzov & (~this.zzvp.zzof);
        this.zzvp.zzrl = this.zzvp.zzpl & this.zzvp.zzqt;
        this.zzvp.zztr = this.zzvp.zzof ^ this.zzvp.zzov;
        this.zzvp.zzta = this.zzvp.zzov | this.zzvp.zzof;
        this.zzvp.zzry = this.zzvp.zzta & (~this.zzvp.zzov);
        // zztk, unchanged since it became zzpu AND zzpe, is widened by zzpm and run through zzsk,
        // zzoi, zzsa, zzqk and zzue to give the value XORed into zzor. Wherever zzqk is clear,
        // that value is just zzue.
        this.zzvp.zztk = this.zzvp.zzpm | this.zzvp.zztk;
        this.zzvp.zztk = this.zzvp.zzsk ^ this.zzvp.zztk;
        this.zzvp.zztk = this.zzvp.zzoi & this.zzvp.zztk;
        this.zzvp.zztk = this.zzvp.zzsa ^ this.zzvp.zztk;
        this.zzvp.zztk = this.zzvp.zzqk & this.zzvp.zztk;
        this.zzvp.zztk = this.zzvp.zzue ^ this.zzvp.zztk;
        this.zzvp.zzor = this.zzvp.zztk ^ this.zzvp.zzor;
        // zzse gets the zzpx bits its incoming value lacks, then is XORed with zzoo and ORed with
        // zzrj. The result waits until zzsm, built the same way from zzpx, is XORed in just before
        // zzou is updated.
        this.zzvp.zzse = this.zzvp.zzpx & (~this.zzvp.zzse);
        this.zzvp.zzse = this.zzvp.zzoo ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzrj | this.zzvp.zzse;
        this.zzvp.zzsi = this.zzvp.zzpx & this.zzvp.zzsi;
        this.zzvp.zzsi = this.zzvp.zzsh ^ this.zzvp.zzsi;
        this.zzvp.zztv = this.zzvp.zzsi ^ this.zzvp.zztv;
        this.zzvp.zzoq = this.zzvp.zztv ^ this.zzvp.zzoq;
        this.zzvp.zztv = this.zzvp.zzoq ^ this.zzvp.zzpo;
        this.zzvp.zzsi = this.zzvp.zztv & this.zzvp.zzpg;
        this.zzvp.zzsi = this.zzvp.zztw ^ this.zzvp.zzsi;
        this.zzvp.zzqu = this.zzvp.zzsi ^ this.zzvp.zzqu;
        // These steps tabulate zzoq against zzqk, zzpo and zzpg. zztw becomes zzqk OR zzoq,
        // because y OR (x AND NOT y) equals x OR y. zzsh shrinks to zzoq AND NOT zzqk AND zzpo AND
        // zzpg, because x XOR (x AND NOT y) equals x AND y.
        this.zzvp.zzsi = this.zzvp.zzoq & (~this.zzvp.zzqk);
        this.zzvp.zztw = this.zzvp.zzqk | this.zzvp.zzsi;
        this.zzvp.zztw = this.zzvp.zztw & (~this.zzvp.zzpo);
        this.zzvp.zzsh = this.zzvp.zzsi & (~this.zzvp.zzpo);
        this.zzvp.zzsh = this.zzvp.zzsi ^ this.zzvp.zzsh;
        this.zzvp.zzsh = this.zzvp.zzsh & this.zzvp.zzpg;
        this.zzvp.zzoo = this.zzvp.zzsi ^ this.zzvp.zzpo;
        this.zzvp.zzoo = this.zzvp.zzpg & this.zzvp.zzoo;
        this.zzvp.zzsi = this.zzvp.zzpo | this.zzvp.zzsi;
        this.zzvp.zztk = this.zzvp.zzoq ^ this.zzvp.zzqk;
        this.zzvp.zzth = this.zzvp.zztk ^ this.zzvp.zzth;
        // zzue is computed twice from the same zzoq AND NOT zzpo. The first copy is consumed by
        // zzqr, and the second starts a fresh zzue chain that ends ORed with zzoy.
        this.zzvp.zzue = this.zzvp.zzoq & (~this.zzvp.zzpo);
        this.zzvp.zzqr = this.zzvp.zzue ^ this.zzvp.zzqr;
        this.zzvp.zzqr = this.zzvp.zzqr & (~this.zzvp.zzoy);
        this.zzvp.zzue = this.zzvp.zzoq & (~this.zzvp.zzpo);
        this.zzvp.zzue = this.zzvp.zztk ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzue & this.zzvp.zzpg;
        this.zzvp.zzue = this.zzvp.zztw ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzoy | this.zzvp.zzue;
        this.zzvp.zztw = this.zzvp.zzoq | this.zzvp.zzqk;
        this.zzvp.zzsa = this.zzvp.zzpg & (~this.zzvp.zztw);
        this.zzvp.zzsa = this.zzvp.zztv ^ this.zzvp.zzsa;
        this.zzvp.zzrc = this.zzvp.zzsa ^ this.zzvp.zzrc;
        // By x XOR (x OR y) equals y AND NOT x, zztw becomes (zzpo OR zzqk) AND NOT zzoq. With
        // zzoq 1100, zzqk 1010 and zzpo 0001, the OR is 1111 and the XOR with zzoq gives 0011.
        this.zzvp.zztw = this.zzvp.zzpo | this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzoq ^ this.zzvp.zztw;
        // zzsa is zzqk AND NOT zzoq, and zzqk AND NOT that value makes zztv equal to zzqk AND
        // zzoq. zztv is then widened by zzpo, XORed with zzsa, masked by zzpg and XORed with zzoq
        // XOR zzqk before being folded into zzuf.
        this.zzvp.zzsa = this.zzvp.zzqk & (~this.zzvp.zzoq);
        this.zzvp.zztv = this.zzvp.zzqk & (~this.zzvp.zzsa);
        this.zzvp.zztv = this.zzvp.zzpo | this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzsa ^ this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzpg & this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zztk ^ this.zzvp.zztv;
        this.zzvp.zzuf = this.zzvp.zztv ^ this.zzvp.zzuf;
        // zzqz takes its incoming value XOR zzsa, drops the zzoy bits, is XORed with zzsh, kept
        // only outside zzoi and XORed with zzrc. The total is folded into zzph, which is written
        // only here.
        this.zzvp.zzqz = this.zzvp.zzsa ^ this.zzvp.zzqz;
        this.zzvp.zzqz = this.zzvp.zzqz & (~this.zzvp.zzoy);
        this.zzvp.zzqz = this.zzvp.zzsh ^ this.zzvp.zzqz;
        this.zzvp.zzqz = this.zzvp.zzoi & (~this.zzvp.zzqz);
        this.zzvp.zzqz = this.zzvp.zzrc ^ this.zzvp.zzqz;
        this.zzvp.zzph = this.zzvp.zzqz ^ this.zzvp.zzph;
        // These steps form combinations of the new zzph with zzor and zzob. zzrc and zztv are both
        // zzph AND zzor, and zzsk and zzrm are both zzor OR zzph. With zzph 1100 and zzor 1010,
        // zzqz is 0100, zzrc and zztv are 1000, zzsr is 0010, zzsk and zzrm are 1110, and zzuj is
        // 0110.
        this.zzvp.zzqz = this.zzvp.zzph & (~this.zzvp.zzor);
        this.zzvp.zzrc = this.zzvp.zzph & (~this.zzvp.zzqz);
        this.zzvp.zzsh = this.zzvp.zzob | this.zzvp.zzph;
        this.zzvp.zztv = this.zzvp.zzph & this.zzvp.zzor;
        this.zzvp.zztk = this.zzvp.zztv & this.zzvp.zzob;
        this.zzvp.zzsk = this.zzvp.zzor | this.zzvp.zzph;
        this.zzvp.zzsr = this.zzvp.zzor & (~this.zzvp.zzph);
        this.zzvp.zzrm = this.zzvp.zzsr | this.zzvp.zzph;
        this.zzvp.zzuj = this.zzvp.zzor ^ this.zzvp.zzph;
        this.zzvp.zzuc = this.zzvp.zzob | this.zzvp.zzuj;
        // zzsa, still zzqk AND NOT zzoq, gains the zzpo bits and is XORed with zzoo before going
        // through zztn, zzoi and zzuf into zzpz. Wherever zzoi is clear, the value applied to zzpz
        // is zzuf alone.
        this.zzvp.zzsa = this.zzvp.zzpo | this.zzvp.zzsa;
        this.zzvp.zzoo = this.zzvp.zzsa ^ this.zzvp.zzoo;
        this.zzvp.zztn = this.zzvp.zzoo ^ this.zzvp.zztn;
        this.zzvp.zztn = this.zzvp.zzoi & this.zzvp.zztn;
        this.zzvp.zztn = this.zzvp.zzuf ^ this.zzvp.zztn;
        this.zzvp.zzpz = this.zzvp.zztn ^ this.zzvp.zzpz;
        // zztn is reused as zzoq AND zzqk. Combined with zzsi, zzpg, the incoming zzsz and zzrr,
        // masked by zzoi and XORed with zzqu, it yields the value XORed into zzpd.
        this.zzvp.zztn = this.zzvp.zzoq & this.zzvp.zzqk;
        this.zzvp.zzsi = this.zzvp.zztn ^ this.zzvp.zzsi;
        this.zzvp.zzsi = this.zzvp.zzpg | this.zzvp.zzsi;
        this.zzvp.zzsi = this.zzvp.zzsz ^ this.zzvp.zzsi;
        this.zzvp.zzrr = this.zzvp.zzsi ^ this.zzvp.zzrr;
        this.zzvp.zzrr = this.zzvp.zzoi & this.zzvp.zzrr;
        this.zzvp.zzrr = this.zzvp.zzqu ^ this.zzvp.zzrr;
        this.zzvp.zzpd = this.zzvp.zzrr ^ this.zzvp.zzpd;
        // These steps form combinations of the new zzpd with zzoh and zzpl. zzrr becomes the zzpl
        // bits where neither zzpd nor zzoh is set, and zzuf and zzsz both become zzoh AND NOT zzpd
        // AND NOT zzpl.
        this.zzvp.zzrr = this.zzvp.zzpd | this.zzvp.zzoh;
        this.zzvp.zzrr = this.zzvp.zzpl & (~this.zzvp.zzrr);
        this.zzvp.zzqu = this.zzvp.zzpd | this.zzvp.zzpl;
        this.zzvp.zzsi = this.zzvp.zzpd | this.zzvp.zzoh;
        this.zzvp.zzsz = this.zzvp.zzoh & (~this.zzvp.zzpd);
        this.zzvp.zzuf = this.zzvp.zzsz & (~this.zzvp.zzpl);
        this.zzvp.zzsz = this.zzvp.zzsz & (~this.zzvp.zzpl);
        this.zzvp.zzoo = this.zzvp.zzoh & (~this.zzvp.zzpd);
        // zztn, still zzoq AND zzqk, is narrowed to exclude zzpo and used twice: masked by zzpg
        // and XORed with zzth for zzqr, then inverted against zzpg for the zzue term. Both feed
        // the value XORed into zzqd.
        this.zzvp.zztn = this.zzvp.zztn & (~this.zzvp.zzpo);
        this.zzvp.zzsa = this.zzvp.zztn & this.zzvp.zzpg;
        this.zzvp.zzsa = this.zzvp.zzth ^ this.zzvp.zzsa;
        this.zzvp.zzqr = this.zzvp.zzsa ^ this.zzvp.zzqr;
        this.zzvp.zzqr = this.zzvp.zzoi & (~this.zzvp.zzqr);
        this.zzvp.zztn = this.zzvp.zzpg & (~this.zzvp.zztn);
        this.zzvp.zztn = this.zzvp.zztw ^ this.zzvp.zztn;
        this.zzvp.zzue = this.zzvp.zztn ^ this.zzvp.zzue;
        this.zzvp.zzqr = this.zzvp.zzue ^ this.zzvp.zzqr;
        this.zzvp.zzqd = this.zzvp.zzqr ^ this.zzvp.zzqd;
        this.zzvp.zzqr = this.zzvp.zzqd & (~this.zzvp.zzob);
        this.zzvp.zzsm = this.zzvp.zzpx & (~this.zzvp.zzsm);
        this.zzvp.zzsm = this.zzvp.zzrs ^ this.zzvp.zzsm;
        this.zzvp.zzse = this.zzvp.zzsm ^ this.zzvp.zzse;
        // zzou is XORed here and again near the end, so the steps between use this intermediate
        // value. They pair it with zzoe, zzro, zzpk, zzsn, zzrp, zztf and zzsw, and filter the
        // results with zzom, zzqg and zzpc.
        this.zzvp.zzou = this.zzvp.zzse ^ this.zzvp.zzou;
        this.zzvp.zzse = this.zzvp.zzoe & (~this.zzvp.zzou);
        this.zzvp.zzse = this.zzvp.zztf ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzse & (~this.zzvp.zzom);
        // zzuh becomes zzro XOR (zzou OR its incoming value) XOR zzom, so wherever zzou is set it
        // is the inverted zzro bit XOR zzom. zzqy later XORs it in as its last term.
        this.zzvp.zzuh = this.zzvp.zzou | this.zzvp.zzuh;
        this.zzvp.zzuh = this.zzvp.zzro ^ this.zzvp.zzuh;
        this.zzvp.zzuh = this.zzvp.zzuh ^ this.zzvp.zzom;
        this.zzvp.zzsm = this.zzvp.zzrp & (~this.zzvp.zzou);
        this.zzvp.zzsm = this.zzvp.zzsn ^ this.zzvp.zzsm;
        this.zzvp.zzrs = this.zzvp.zzou | this.zzvp.zzro;
        this.zzvp.zzrs = this.zzvp.zzoe ^ this.zzvp.zzrs;
        this.zzvp.zzsf = this.zzvp.zzrs ^ this.zzvp.zzsf;
        this.zzvp.zzrs = this.zzvp.zzpk & (~this.zzvp.zzou);
        this.zzvp.zzrs = this.zzvp.zzrp ^ this.zzvp.zzrs;
        this.zzvp.zzrs = this.zzvp.zzrs & this.zzvp.zzom;
        // zzue and zztn both start as zzou OR zzpk. zzue is XORed with zzro and ORed with zzom, so
        // every zzom bit is set in it. zztn's copy is XORed into zztw, which ends ORed with zzqg.
        this.zzvp.zzue = this.zzvp.zzou | this.zzvp.zzpk;
        this.zzvp.zzue = this.zzvp.zzro ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzom | this.zzvp.zzue;
        this.zzvp.zztn = this.zzvp.zzou | this.zzvp.zzpk;
        this.zzvp.zztw = this.zzvp.zzsn ^ this.zzvp.zzou;
        this.zzvp.zztw = this.zzvp.zzom & (~this.zzvp.zztw);
        this.zzvp.zztw = this.zzvp.zztn ^ this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzqg | this.zzvp.zztw;
        this.zzvp.zztn = this.zzvp.zzoe & (~this.zzvp.zzou);
        this.zzvp.zztn = this.zzvp.zzom | this.zzvp.zztn;
        // zzsa takes zztf AND zzou, since x XOR (x AND NOT y) equals x AND y. This one value feeds
        // zzsx, zzse, zzrs and zzug, and zzsa is reassigned to zzom OR zzou only after all four
        // have read it.
        this.zzvp.zzsa = this.zzvp.zztf & (~this.zzvp.zzou);
        this.zzvp.zzsa = this.zzvp.zztf ^ this.zzvp.zzsa;
        this.zzvp.zzsx = this.zzvp.zzsa ^ this.zzvp.zzsx;
        this.zzvp.zzsx = this.zzvp.zzqg | this.zzvp.zzsx;
        this.zzvp.zzse = this.zzvp.zzsa ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzqg | this.zzvp.zzse;
        this.zzvp.zzrs = this.zzvp.zzsa ^ this.zzvp.zzrs;
        // At this point zzrs is zero wherever zzpc is clear. The zztw and zzue chains end with the
        // same kind of zzpc masking before they are XORed with other terms.
        this.zzvp.zzrs = this.zzvp.zzrs & (~this.zzvp.zzqg);
        this.zzvp.zzrs = this.zzvp.zzou ^ this.zzvp.zzrs;
        this.zzvp.zzrs = this.zzvp.zzpc & (~this.zzvp.zzrs);
        this.zzvp.zzug = this.zzvp.zzsa ^ this.zzvp.zzug;
        this.zzvp.zzsa = this.zzvp.zzom | this.zzvp.zzou;
        this.zzvp.zztw = this.zzvp.zzsa ^ this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzpc & (~this.zzvp.zztw);
        this.zzvp.zzsa = this.zzvp.zzsn & (~this.zzvp.zzou);
        this.zzvp.zzsa = this.zzvp.zzpk ^ this.zzvp.zzsa;
        this.zzvp.zzsa = this.zzvp.zzsa & this.zzvp.zzom;
        this.zzvp.zzsa = this.zzvp.zzpk ^ this.zzvp.zzsa;
        this.zzvp.zzsa = this.zzvp.zzqg | this.zzvp.zzsa;
        this.zzvp.zzth = this.zzvp.zzou | this.zzvp.zzro;
        // zztf is replaced by zzrp XOR (zztf AND NOT zzou) only after zzsa has taken zztf AND zzou
        // above. zzqy then folds it in, clears the zzqg bits and XORs zzuh.
        this.zzvp.zztf = this.zzvp.zztf & (~this.zzvp.zzou);
        this.zzvp.zztf = this.zzvp.zzrp ^ this.zzvp.zztf;
        this.zzvp.zzqy = this.zzvp.zztf ^ this.zzvp.zzqy;
        this.zzvp.zzqy = this.zzvp.zzqy & (~this.zzvp.zzqg);
        this.zzvp.zzqy = this.zzvp.zzuh ^ this.zzvp.zzqy;
        this.zzvp.zzuh = this.zzvp.zzsw & (~this.zzvp.zzou);
        this.zzvp.zzuh = this.zzvp.zzoe ^ this.zzvp.zzuh;
        this.zzvp.zzuh = this.zzvp.zzuh & this.zzvp.zzom;
        this.zzvp.zzuh = this.zzvp.zzth ^ this.zzvp.zzuh;
        this.zzvp.zzsx = this.zzvp.zzuh ^ this.zzvp.zzsx;
        // zzsn becomes zzro XOR (zzsn AND NOT zzou) and must come before zzro is overwritten,
        // because it reads the old zzro. The new zzro is (zzom AND NOT zzsn) XOR zzsm.
        this.zzvp.zzsn = this.zzvp.zzsn & (~this.zzvp.zzou);
        this.zzvp.zzsn = this.zzvp.zzro ^ this.zzvp.zzsn;
        this.zzvp.zzro = this.zzvp.zzom & (~this.zzvp.zzsn);
        this.zzvp.zzro = this.zzvp.zzsm ^ this.zzvp.zzro;
        this.zzvp.zzsa = this.zzvp.zzro ^ this.zzvp.zzsa;
        this.zzvp.zztw = this.zzvp.zzsa ^ this.zzvp.zztw;
        // zzpr is written only here, with zzsa XOR zztw. Here zzsa holds zzqg OR the zzpk-and-zzom
        // mix of the incoming zzsn, XORed with zzro.
        this.zzvp.zzpr = this.zzvp.zztw ^ this.zzvp.zzpr;
        this.zzvp.zztn = this.zzvp.zzsn ^ this.zzvp.zztn;
        this.zzvp.zzse = this.zzvp.zztn ^ this.zzvp.zzse;
        this.zzvp.zzrs = this.zzvp.zzse ^ this.zzvp.zzrs;
        // zzpn is written only here. Unrolled, it gains the old zzrs and zzse XOR the new zztn,
        // with zzse ORed with zzqg and zztn ORed with zzom beforehand.
        this.zzvp.zzpn = this.zzvp.zzrs ^ this.zzvp.zzpn;
        // zzui is rebuilt from its incoming value, zzou and the incoming zzsw. The chain through
        // zzue, zzqg, zzug, zzpc and zzsx then produces the value folded into zzoz, which is
        // written only here.
        this.zzvp.zzui = this.zzvp.zzou | this.zzvp.zzui;
        this.zzvp.zzui = this.zzvp.zzsw ^ this.zzvp.zzui;
        this.zzvp.zzue = this.zzvp.zzui ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzue & (~this.zzvp.zzqg);
        this.zzvp.zzue = this.zzvp.zzug ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzpc & (~this.zzvp.zzue);
        this.zzvp.zzue = this.zzvp.zzsx ^ this.zzvp.zzue;
        this.zzvp.zzoz = this.zzvp.zzue ^ this.zzvp.zzoz;
        // zzue starts as zzod OR zzoz, and zzrq, still zztg OR zzod, becomes (zzod OR zzoz) XOR
        // (zztg OR zzod), which is (zzoz XOR zztg) AND NOT zzod. With zzod 1000, zzoz 0110 and
        // zztg 1010, both forms give 0100.
        this.zzvp.zzue = this.zzvp.zzod | this.zzvp.zzoz;
        this.zzvp.zzrq = this.zzvp.zzue ^ this.zzvp.zzrq;
        this.zzvp.zzud = this.zzvp.zzrq ^ this.zzvp.zzud;
        this.zzvp.zzud = this.zzvp.zzph & (~this.zzvp.zzud);
        this.zzvp.zzue = this.zzvp.zztg | this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zztu | this.zzvp.zzue;
        this.zzvp.zzrm = this.zzvp.zzoz & this.zzvp.zzrm;
        this.zzvp.zzrm = this.zzvp.zzph ^ this.zzvp.zzrm;
        this.zzvp.zzsx = this.zzvp.zztg | this.zzvp.zzoz;
        this.zzvp.zzug = this.zzvp.zzoz & this.zzvp.zzsr;
        // zzsw is zzod XOR zzoz. zzse becomes zzod XOR (zzsw AND NOT zztg), zztn the XOR of zzsw
        // with zztg, and zzsn the zzsw bits outside zztg. With zzod 1010, zzoz 0110 and zztg 0011,
        // these are 1100, 0110, 1111 and 1100.
        this.zzvp.zzsw = this.zzvp.zzod ^ this.zzvp.zzoz;
        this.zzvp.zzrs = this.zzvp.zztu | this.zzvp.zzsw;
        this.zzvp.zzse = this.zzvp.zzsw & (~this.zzvp.zztg);
        this.zzvp.zzse = this.zzvp.zzod ^ this.zzvp.zzse;
        this.zzvp.zztn = this.zzvp.zzsw ^ this.zzvp.zztg;
        this.zzvp.zzsn = this.zzvp.zzsw & (~this.zzvp.zztg);
        this.zzvp.zztw = this.zzvp.zzoz & this.zzvp.zzph;
        this.zzvp.zztw = this.zzvp.zzob | this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzrm ^ this.zzvp.zztw;
        // zzrm is reused as zzod AND NOT zzoz, and zzro becomes zzrm OR zzoz, which reduces to
        // zzod OR zzoz. zzsa collects the zzrm bits outside zztg and zztu, XORed with zzro XOR
        // zztg.
        this.zzvp.zzrm = this.zzvp.zzod & (~this.zzvp.zzoz);
        this.zzvp.zzsa = this.zzvp.zzrm & (~this.zzvp.zztg);
        this.zzvp.zzsa = this.zzvp.zzsa & (~this.zzvp.zztu);
        this.zzvp.zzue = this.zzvp.zzrm ^ this.zzvp.zzue;
        this.zzvp.zzue = this.zzvp.zzph & (~this.zzvp.zzue);
        this.zzvp.zzro = this.zzvp.zzrm | this.zzvp.zzoz;
        this.zzvp.zzsm = this.zzvp.zzro ^ this.zzvp.zztg;
        this.zzvp.zzsa = this.zzvp.zzsm ^ this.zzvp.zzsa;
        this.zzvp.zzrm = this.zzvp.zzrm & (~this.zzvp.zztu);
        this.zzvp.zzrm = this.zzvp.zzrq ^ this.zzvp.zzrm;
        this.zzvp.zzrm = this.zzvp.zzph & this.zzvp.zzrm;
        this.zzvp.zzrm = this.zzvp.zzsa ^ this.zzvp.zzrm;
        // zzsa is reused as zzoz AND zzod. zzsm, as zzsa XOR (zzsa AND NOT zztg), reduces to the
        // bits set in zzoz, zzod and zztg alike. zzrq and zzrs are each kept only within zzph
        // before their final XOR.
        this.zzvp.zzsa = this.zzvp.zzoz & this.zzvp.zzod;
        this.zzvp.zzrq = this.zzvp.zzsa & (~this.zzvp.zztu);
        this.zzvp.zzrq = this.zzvp.zzse ^ this.zzvp.zzrq;
        this.zzvp.zzrq = this.zzvp.zzph & (~this.zzvp.zzrq);
        this.zzvp.zzsm = this.zzvp.zzsa & (~this.zzvp.zztg);
        this.zzvp.zzsm = this.zzvp.zzsa ^ this.zzvp.zzsm;
        this.zzvp.zzrs = this.zzvp.zzsm ^ this.zzvp.zzrs;
        this.zzvp.zzrs = this.zzvp.zzph & (~this.zzvp.zzrs);
        this.zzvp.zzsm = this.zzvp.zzsm & (~this.zzvp.zztu);
        this.zzvp.zzsm = this.zzvp.zzsx ^ this.zzvp.zzsm;
        this.zzvp.zzrq = this.zzvp.zzsm ^ this.zzvp.zzrq;
        this.zzvp.zzsa = this.zzvp.zztu | this.zzvp.zzsa;
        this.zzvp.zzsa = this.zzvp.zztn ^ this.zzvp.zzsa;
        this.zzvp.zzue = this.zzvp.zzsa ^ this.zzvp.zzue;
        // zzuj still holds zzor XOR zzph, so zzsa becomes zzor XOR zzph XOR zzoz. It is read later
        // as the last term of both zztn and zztv.
        this.zzvp.zzsa = this.zzvp.zzuj ^ this.zzvp.zzoz;
        this.zzvp.zztn = this.zzvp.zzoz & (~this.zzvp.zzsr);
        this.zzvp.zztn = this.zzvp.zztv ^ this.zzvp.zztn;
        this.zzvp.zzsm = this.zzvp.zzoz & this.zzvp.zztv;
        this.zzvp.zzuc = this.zzvp.zzsm ^ this.zzvp.zzuc;
        this.zzvp.zzsm = this.zzvp.zzoz & (~this.zzvp.zztg);
        this.zzvp.zztl = this.zzvp.zzoz ^ this.zzvp.zztl;
        this.zzvp.zzsx = this.zzvp.zztu & (~this.zzvp.zztl);
        this.zzvp.zzsx = this.zzvp.zzse ^ this.zzvp.zzsx;
        this.zzvp.zzrs = this.zzvp.zzsx ^ this.zzvp.zzrs;
        this.zzvp.zzsx = this.zzvp.zzoz & (~this.zzvp.zzuj);
        this.zzvp.zzsx = this.zzvp.zzuj ^ this.zzvp.zzsx;
        this.zzvp.zzsk = this.zzvp.zzoz & (~this.zzvp.zzsk);
        this.zzvp.zzsk = this.zzvp.zzsr ^ this.zzvp.zzsk;
        // zzse is reused as zzoz AND NOT zzod, and zzuh becomes zzoz AND NOT zzse, which is zzoz
        // AND zzod. zzud takes zzth before zzth is rebuilt from zzuh and zzph.
        this.zzvp.zzse = this.zzvp.zzoz & (~this.zzvp.zzod);
        this.zzvp.zzuh = this.zzvp.zzoz & (~this.zzvp.zzse);
        this.zzvp.zzth = this.zzvp.zztg | this.zzvp.zzuh;
        this.zzvp.zzth = this.zzvp.zzsw ^ this.zzvp.zzth;
        this.zzvp.zzth = this.zzvp.zzth & (~this.zzvp.zztu);
        this.zzvp.zzth = this.zzvp.zztl ^ this.zzvp.zzth;
        this.zzvp.zzud = this.zzvp.zzth ^ this.zzvp.zzud;
        this.zzvp.zzsn = this.zzvp.zzuh ^ this.zzvp.zzsn;
        this.zzvp.zzsm = this.zzvp.zzuh ^ this.zzvp.zzsm;
        this.zzvp.zzuh = this.zzvp.zzse & (~this.zzvp.zztg);
        this.zzvp.zzuh = this.zzvp.zzse ^ this.zzvp.zzuh;
        this.zzvp.zzth = this.zzvp.zzph & (~this.zzvp.zzuh);
        this.zzvp.zztl = this.zzvp.zztg | this.zzvp.zzse;
        this.zzvp.zztl = this.zzvp.zzse ^ this.zzvp.zztl;
        this.zzvp.zztl = this.zzvp.zztu & (~this.zzvp.zztl);
        this.zzvp.zztl = this.zzvp.zzsw ^ this.zzvp.zztl;
        this.zzvp.zzth = this.zzvp.zztl ^ this.zzvp.zzth;
        this.zzvp.zztl = this.zzvp.zztu | this.zzvp.zzse;
        this.zzvp.zztl = this.zzvp.zzsm ^ this.zzvp.zztl;
        this.zzvp.zztl = this.zzvp.zzph & this.zzvp.zztl;
        this.zzvp.zztl = this.zzvp.zzuh ^ this.zzvp.zztl;
        // The last zzse chain ends XORed with zzph and is kept unchanged until after zzpp's
        // update, where it is combined with zzrs for zzpm's second update. zztl and zzth likewise
        // wait for zzpp.
        this.zzvp.zzse = this.zzvp.zztg | this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzro ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zztu | this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzsn ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzse ^ this.zzvp.zzph;
        // These steps leave in zzsn, zzro, zzsk, zzrc, zzuj, zzug, zzqz, zztn, zzsr and zztv
        // values built from zzoz, zzph, zzob and zzor. None is read again until zzoj is updated;
        // each is then either masked by zzoj or XORed with a masked partner.
        this.zzvp.zzsn = this.zzvp.zzoz & (~this.zzvp.zzqz);
        this.zzvp.zzsn = this.zzvp.zzrc ^ this.zzvp.zzsn;
        this.zzvp.zzro = this.zzvp.zzob | this.zzvp.zzsn;
        this.zzvp.zzro = this.zzvp.zzsk ^ this.zzvp.zzro;
        this.zzvp.zzsn = this.zzvp.zzob | this.zzvp.zzsn;
        this.zzvp.zzsn = this.zzvp.zzqz ^ this.zzvp.zzsn;
        this.zzvp.zzsk = this.zzvp.zzoz & (~this.zzvp.zzph);
        this.zzvp.zzsk = this.zzvp.zzsr ^ this.zzvp.zzsk;
        this.zzvp.zzsk = this.zzvp.zzob | this.zzvp.zzsk;
        this.zzvp.zzsk = this.zzvp.zztn ^ this.zzvp.zzsk;
        this.zzvp.zzrc = this.zzvp.zzoz & (~this.zzvp.zzrc);
        this.zzvp.zzrc = this.zzvp.zzuj ^ this.zzvp.zzrc;
        this.zzvp.zzrc = this.zzvp.zzob | this.zzvp.zzrc;
        this.zzvp.zzrc = this.zzvp.zzug ^ this.zzvp.zzrc;
        this.zzvp.zzug = this.zzvp.zzoz & (~this.zzvp.zzph);
        this.zzvp.zzug = this.zzvp.zzph ^ this.zzvp.zzug;
        this.zzvp.zzuj = this.zzvp.zzug & (~this.zzvp.zzob);
        this.zzvp.zzuj = this.zzvp.zzoz ^ this.zzvp.zzuj;
        this.zzvp.zzug = this.zzvp.zzob | this.zzvp.zzug;
        this.zzvp.zzqz = this.zzvp.zzoz & this.zzvp.zzqz;
        this.zzvp.zzqz = this.zzvp.zzph ^ this.zzvp.zzqz;
        this.zzvp.zzug = this.zzvp.zzqz ^ this.zzvp.zzug;
        this.zzvp.zztn = this.zzvp.zzob | this.zzvp.zzqz;
        this.zzvp.zztn = this.zzvp.zzsa ^ this.zzvp.zztn;
        this.zzvp.zzsr = this.zzvp.zzoz & (~this.zzvp.zzph);
        this.zzvp.zzsr = this.zzvp.zzob | this.zzvp.zzsr;
        this.zzvp.zzsr = this.zzvp.zzsx ^ this.zzvp.zzsr;
        this.zzvp.zztv = this.zzvp.zzoz & this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzor ^ this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzob & this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzsa ^ this.zzvp.zztv;
        // zzrk takes the rebuilt zzui XOR its incoming value, is ORed with zzqg, XORed with zzsf,
        // masked by zzpc and XORed with zzqy. The result updates zzpt, which is written only here.
        this.zzvp.zzrk = this.zzvp.zzui ^ this.zzvp.zzrk;
        this.zzvp.zzrk = this.zzvp.zzqg | this.zzvp.zzrk;
        this.zzvp.zzrk = this.zzvp.zzsf ^ this.zzvp.zzrk;
        this.zzvp.zzrk = this.zzvp.zzrk & this.zzvp.zzpc;
        this.zzvp.zzrk = this.zzvp.zzqy ^ this.zzvp.zzrk;
        this.zzvp.zzpt = this.zzvp.zzrk ^ this.zzvp.zzpt;
        // zzrk is zzpt AND NOT zzoh here. It is later recomputed to the same value from zzqq AND
        // NOT zzoh, because zzqq is then zzoh OR zzpt and (x OR y) AND NOT x equals y AND NOT x.
        this.zzvp.zzrk = this.zzvp.zzpt & (~this.zzvp.zzoh);
        this.zzvp.zzqy = this.zzvp.zzoh & (~this.zzvp.zzpt);
        this.zzvp.zzsf = this.zzvp.zzqy & (~this.zzvp.zzpd);
        this.zzvp.zzsf = this.zzvp.zzqy ^ this.zzvp.zzsf;
        this.zzvp.zzsf = this.zzvp.zzsf & (~this.zzvp.zzpl);
        this.zzvp.zzqy = this.zzvp.zzqy & (~this.zzvp.zzpd);
        this.zzvp.zzqy = this.zzvp.zzrk ^ this.zzvp.zzqy;
        this.zzvp.zzui = this.zzvp.zzqy & (~this.zzvp.zzpl);
        this.zzvp.zzqy = this.zzvp.zzqy & (~this.zzvp.zzpl);
        this.zzvp.zzsa = this.zzvp.zzpt ^ this.zzvp.zzoh;
        this.zzvp.zzsx = this.zzvp.zzsa & (~this.zzvp.zzpd);
        this.zzvp.zzuh = this.zzvp.zzpt & this.zzvp.zzoh;
        // zzsm is zzoh AND NOT (zzpt AND zzoh), that is zzoh AND NOT zzpt. With zzpt 1100 and zzoh
        // 1010, zzuh is 1000 and zzsm is 0010.
        this.zzvp.zzsm = this.zzvp.zzoh & (~this.zzvp.zzuh);
        this.zzvp.zzqu = this.zzvp.zzsm ^ this.zzvp.zzqu;
        this.zzvp.zzsw = this.zzvp.zzpd | this.zzvp.zzsm;
        this.zzvp.zzsw = this.zzvp.zzrk ^ this.zzvp.zzsw;
        this.zzvp.zzsw = this.zzvp.zzsw ^ this.zzvp.zzpl;
        this.zzvp.zzsi = this.zzvp.zzsm ^ this.zzvp.zzsi;
        this.zzvp.zztf = this.zzvp.zzsi & (~this.zzvp.zzpl);
        this.zzvp.zzqy = this.zzvp.zzsi ^ this.zzvp.zzqy;
        this.zzvp.zzoo = this.zzvp.zzuh ^ this.zzvp.zzoo;
        this.zzvp.zzuf = this.zzvp.zzoo ^ this.zzvp.zzuf;
        this.zzvp.zzrp = this.zzvp.zzuh & (~this.zzvp.zzpd);
        this.zzvp.zzrp = this.zzvp.zzrp & (~this.zzvp.zzpl);
        this.zzvp.zzrp = this.zzvp.zzsm ^ this.zzvp.zzrp;
        this.zzvp.zzsm = this.zzvp.zzpd | this.zzvp.zzuh;
        this.zzvp.zzqq = this.zzvp.zzoh | this.zzvp.zzpt;
        this.zzvp.zzsl = this.zzvp.zzqq & (~this.zzvp.zzpd);
        // zzsu becomes (zzpd AND NOT zzqq) XOR zzpl, with zzqq equal to zzoh OR zzpt. It waits for
        // zzqj's update and is then XORed with the zzqj-masked zzqv.
        this.zzvp.zzsu = this.zzvp.zzpd | this.zzvp.zzqq;
        this.zzvp.zzsu = this.zzvp.zzqq ^ this.zzvp.zzsu;
        this.zzvp.zzsu = this.zzvp.zzsu ^ this.zzvp.zzpl;
        this.zzvp.zzqi = this.zzvp.zzpd | this.zzvp.zzqq;
        this.zzvp.zzqi = this.zzvp.zzrk ^ this.zzvp.zzqi;
        // The zzqv saved after zzpl's update, zzoh OR zzpl, is XORed with zzqi here. It is not
        // read again until it is masked by zzqj on the way to zzoy.
        this.zzvp.zzqv = this.zzvp.zzqi ^ this.zzvp.zzqv;
        this.zzvp.zzqi = this.zzvp.zzqq & (~this.zzvp.zzpd);
        this.zzvp.zzqi = this.zzvp.zzuh ^ this.zzvp.zzqi;
        this.zzvp.zzqi = this.zzvp.zzqi & (~this.zzvp.zzpl);
        this.zzvp.zzrk = this.zzvp.zzqq & (~this.zzvp.zzoh);
        this.zzvp.zzui = this.zzvp.zzrk ^ this.zzvp.zzui;
        this.zzvp.zzsx = this.zzvp.zzrk ^ this.zzvp.zzsx;
        this.zzvp.zzsz = this.zzvp.zzsx ^ this.zzvp.zzsz;
        this.zzvp.zzsx = this.zzvp.zzpl & (~this.zzvp.zzsx);
        this.zzvp.zzsx = this.zzvp.zzsi ^ this.zzvp.zzsx;
        this.zzvp.zzsi = this.zzvp.zzpd | this.zzvp.zzrk;
        this.zzvp.zzsi = this.zzvp.zzuh ^ this.zzvp.zzsi;
        this.zzvp.zztf = this.zzvp.zzsi ^ this.zzvp.zztf;
        this.zzvp.zzsl = this.zzvp.zzrk ^ this.zzvp.zzsl;
        this.zzvp.zzsl = this.zzvp.zzpl | this.zzvp.zzsl;
        this.zzvp.zzsl = this.zzvp.zzoo ^ this.zzvp.zzsl;
        this.zzvp.zzqq = this.zzvp.zzpd | this.zzvp.zzqq;
        this.zzvp.zzqq = this.zzvp.zzsa ^ this.zzvp.zzqq;
        this.zzvp.zzqi = this.zzvp.zzqq ^ this.zzvp.zzqi;
        // zzpx is rebuilt from the incoming zzrb and zzqs and the current zzpx. It then drives
        // zzrj and, through zzrj, zzoc, which is written only here and paired with zzos, zzpa,
        // zzpi and zzok in the steps after.
        this.zzvp.zzpx = this.zzvp.zzrb & this.zzvp.zzpx;
        this.zzvp.zzpx = this.zzvp.zzqs ^ this.zzvp.zzpx;
        this.zzvp.zzrj = this.zzvp.zzpx | this.zzvp.zzrj;
        this.zzvp.zzrj = this.zzvp.zztc ^ this.zzvp.zzrj;
        this.zzvp.zzoc = this.zzvp.zzrj ^ this.zzvp.zzoc;
        // zzrj is zzos AND zzoc, and zztc takes the zzos bits outside it, that is zzos AND NOT
        // zzoc, widened by zzpa and masked by zzpi. With zzos 1100 and zzoc 1010, zzrj is 1000 and
        // the first zztc is 0100.
        this.zzvp.zzrj = this.zzvp.zzos & this.zzvp.zzoc;
        this.zzvp.zztc = this.zzvp.zzos & (~this.zzvp.zzrj);
        this.zzvp.zztc = this.zzvp.zzpa | this.zzvp.zztc;
        this.zzvp.zztc = this.zzvp.zzpi & this.zzvp.zztc;
        // zzqw still holds zzpa OR zzos from the early block. XORed with zzrj and taken outside
        // zzpi, it joins zzte, which is then ORed with zzqm.
        this.zzvp.zzqw = this.zzvp.zzrj ^ this.zzvp.zzqw;
        this.zzvp.zzqw = this.zzvp.zzpi & (~this.zzvp.zzqw);
        this.zzvp.zzte = this.zzvp.zzqw ^ this.zzvp.zzte;
        this.zzvp.zzte = this.zzvp.zzqm | this.zzvp.zzte;
        this.zzvp.zzqw = this.zzvp.zzrj & (~this.zzvp.zzpa);
        this.zzvp.zzqw = this.zzvp.zzrj ^ this.zzvp.zzqw;
        this.zzvp.zzrj = this.zzvp.zzpi & this.zzvp.zzqw;
        this.zzvp.zzqw = this.zzvp.zzpi & (~this.zzvp.zzqw);
        // zzpx is reused as zzoc XOR zzos. zzqs and zzrb both start as zzpa OR zzpx; zzrb then
        // reduces to zzpa AND NOT zzpx, and zzqq to zzpx AND zzpa.
        this.zzvp.zzpx = this.zzvp.zzoc ^ this.zzvp.zzos;
        this.zzvp.zzqs = this.zzvp.zzpa | this.zzvp.zzpx;
        this.zzvp.zzrb = this.zzvp.zzpa | this.zzvp.zzpx;
        this.zzvp.zzrb = this.zzvp.zzpx ^ this.zzvp.zzrb;
        this.zzvp.zzrb = this.zzvp.zzpi & (~this.zzvp.zzrb);
        this.zzvp.zzqq = this.zzvp.zzpx & (~this.zzvp.zzpa);
        this.zzvp.zzqq = this.zzvp.zzpx ^ this.zzvp.zzqq;
        this.zzvp.zzrj = this.zzvp.zzqq ^ this.zzvp.zzrj;
        this.zzvp.zztc = this.zzvp.zzqq ^ this.zzvp.zztc;
        // zzri still holds zzos AND NOT zzpa from just after the early chain. XORed with zzpx, it
        // feeds zzrb and zztc and is then reduced to its bits outside zzpi.
        this.zzvp.zzri = this.zzvp.zzpx ^ this.zzvp.zzri;
        this.zzvp.zzrb = this.zzvp.zzri ^ this.zzvp.zzrb;
        this.zzvp.zzrb = this.zzvp.zzok | this.zzvp.zzrb;
        this.zzvp.zzrb = this.zzvp.zztc ^ this.zzvp.zzrb;
        // The OR with zzqm makes zzrb set wherever zzqm is set, whereas zztc is ANDed with zzqm
        // further on and is zero wherever zzqm is clear.
        this.zzvp.zzrb = this.zzvp.zzqm | this.zzvp.zzrb;
        this.zzvp.zztc = this.zzvp.zzpi & this.zzvp.zzri;
        this.zzvp.zzri = this.zzvp.zzri & (~this.zzvp.zzpi);
        this.zzvp.zzpx = this.zzvp.zzpa | this.zzvp.zzpx;
        this.zzvp.zzpx = this.zzvp.zzoc ^ this.zzvp.zzpx;
        this.zzvp.zzqq = this.zzvp.zzoc & (~this.zzvp.zzos);
        this.zzvp.zzqq = this.zzvp.zzqq ^ this.zzvp.zzpa;
        this.zzvp.zzri = this.zzvp.zzqq ^ this.zzvp.zzri;
        this.zzvp.zzsa = this.zzvp.zzpa | this.zzvp.zzoc;
        this.zzvp.zzsa = this.zzvp.zzpi & (~this.zzvp.zzsa);
        this.zzvp.zzsa = this.zzvp.zzpx ^ this.zzvp.zzsa;
        this.zzvp.zzsa = this.zzvp.zzsa & (~this.zzvp.zzok);
        this.zzvp.zzpx = this.zzvp.zzoc | this.zzvp.zzos;
        this.zzvp.zzoo = this.zzvp.zzpi & this.zzvp.zzpx;
        this.zzvp.zzoo = this.zzvp.zzqq ^ this.zzvp.zzoo;
        this.zzvp.zzsa = this.zzvp.zzoo ^ this.zzvp.zzsa;
        this.zzvp.zzpx = this.zzvp.zzpx & (~this.zzvp.zzos);
        this.zzvp.zztc = this.zzvp.zzpx ^ this.zzvp.zztc;
        this.zzvp.zztc = this.zzvp.zzok | this.zzvp.zztc;
        this.zzvp.zztc = this.zzvp.zzrj ^ this.zzvp.zztc;
        this.zzvp.zztc = this.zzvp.zzqm & this.zzvp.zztc;
        // zzqj is written only here, XORed with zzru XOR (zzoc OR the incoming zzqo). The new zzqj
        // then selects bits from the values prepared in the zzpt section on the way to zzoe, zzoy,
        // zzog and zzsm.
        this.zzvp.zzqo = this.zzvp.zzoc | this.zzvp.zzqo;
        this.zzvp.zzqo = this.zzvp.zzru ^ this.zzvp.zzqo;
        this.zzvp.zzqj = this.zzvp.zzqo ^ this.zzvp.zzqj;
        this.zzvp.zzqo = this.zzvp.zzpn | this.zzvp.zzqj;
        this.zzvp.zzsz = this.zzvp.zzqj & (~this.zzvp.zzsz);
        this.zzvp.zzsz = this.zzvp.zzqy ^ this.zzvp.zzsz;
        this.zzvp.zzqu = this.zzvp.zzqj & this.zzvp.zzqu;
        this.zzvp.zzqu = this.zzvp.zzsf ^ this.zzvp.zzqu;
        this.zzvp.zzqu = this.zzvp.zzqu | this.zzvp.zzqb;
        this.zzvp.zzsf = this.zzvp.zzqj & (~this.zzvp.zzox);
        this.zzvp.zzqy = this.zzvp.zzox | this.zzvp.zzsf;
        this.zzvp.zzrr = this.zzvp.zzqj & (~this.zzvp.zzrr);
        this.zzvp.zzrr = this.zzvp.zztf ^ this.zzvp.zzrr;
        this.zzvp.zzsm = this.zzvp.zzqj & (~this.zzvp.zzsm);
        this.zzvp.zzsm = this.zzvp.zzui ^ this.zzvp.zzsm;
        this.zzvp.zzsm = this.zzvp.zzqb | this.zzvp.zzsm;
        this.zzvp.zzui = this.zzvp.zzox | this.zzvp.zzqj;
        this.zzvp.zzrp = this.zzvp.zzqj & this.zzvp.zzrp;
        this.zzvp.zzrp = this.zzvp.zzsw ^ this.zzvp.zzrp;
        this.zzvp.zzqu = this.zzvp.zzrp ^ this.zzvp.zzqu;
        // zzoe is written only here, with zzrp XOR zzqu. zzqu is zzqb OR ((zzqj AND zzqu) XOR
        // zzsf), so every zzqb bit is set in it. Later steps pair this new zzoe with zzqg.
        this.zzvp.zzoe = this.zzvp.zzqu ^ this.zzvp.zzoe;
        this.zzvp.zzqi = this.zzvp.zzqj & (~this.zzvp.zzqi);
        this.zzvp.zzqi = this.zzvp.zzsx ^ this.zzvp.zzqi;
        this.zzvp.zzsm = this.zzvp.zzqi ^ this.zzvp.zzsm;
        // zzsm ends XORed with zzos and keeps that value for the zzud step and the final pairing
        // with zztf.
        this.zzvp.zzsm = this.zzvp.zzsm ^ this.zzvp.zzos;
        this.zzvp.zzqi = this.zzvp.zzqj & this.zzvp.zzox;
        this.zzvp.zzsx = this.zzvp.zzox & (~this.zzvp.zzqj);
        this.zzvp.zzqu = this.zzvp.zzpn & (~this.zzvp.zzsx);
        this.zzvp.zzrp = this.zzvp.zzox & (~this.zzvp.zzsx);
        this.zzvp.zzqv = this.zzvp.zzqj & this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzsu ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzqb | this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzrr ^ this.zzvp.zzqv;
        // zzoy is written only here. The saved zzqv goes through zzqj, zzsu, zzqb and zzrr, and
        // wherever zzqb is set, the bit applied to zzoy is the inverted zzrr bit.
        this.zzvp.zzoy = this.zzvp.zzqv ^ this.zzvp.zzoy;
        this.zzvp.zzuf = this.zzvp.zzqj & this.zzvp.zzuf;
        this.zzvp.zzuf = this.zzvp.zzsl ^ this.zzvp.zzuf;
        this.zzvp.zzuf = this.zzvp.zzuf & (~this.zzvp.zzqb);
        this.zzvp.zzuf = this.zzvp.zzsz ^ this.zzvp.zzuf;
        // zzog is written only here. The term XORed in is zzsz XOR ((zzsl XOR (zzqj AND zzuf)) AND
        // NOT zzqb), so wherever zzqb is set it is zzsz alone. Earlier steps used the incoming
        // zzog, and later ones use this value.
        this.zzvp.zzog = this.zzvp.zzuf ^ this.zzvp.zzog;
        this.zzvp.zzuf = this.zzvp.zzqj ^ this.zzvp.zzox;
        // zzol is written only here, as zzol XOR zzrd XOR (zzoc OR the incoming zzsy). Later steps
        // use it only as an AND mask.
        this.zzvp.zzsy = this.zzvp.zzoc | this.zzvp.zzsy;
        this.zzvp.zzsy = this.zzvp.zzrd ^ this.zzvp.zzsy;
        this.zzvp.zzol = this.zzvp.zzsy ^ this.zzvp.zzol;
        // zzsy is reused twice: first as zzos XOR (zzoc AND NOT zzpa) for zzqw, then as zzpa AND
        // NOT zzoc for zzrd, which ends ORed with zzok.
        this.zzvp.zzsy = this.zzvp.zzoc & (~this.zzvp.zzpa);
        this.zzvp.zzsy = this.zzvp.zzos ^ this.zzvp.zzsy;
        this.zzvp.zzqw = this.zzvp.zzsy ^ this.zzvp.zzqw;
        this.zzvp.zzsy = this.zzvp.zzpa | this.zzvp.zzoc;
        this.zzvp.zzsy = this.zzvp.zzoc ^ this.zzvp.zzsy;
        this.zzvp.zzrd = this.zzvp.zzpi & (~this.zzvp.zzsy);
        this.zzvp.zzrd = this.zzvp.zzqs ^ this.zzvp.zzrd;
        this.zzvp.zzrd = this.zzvp.zzok | this.zzvp.zzrd;
        // zzoj is written only here, as zzoj XOR zztx XOR (zzoc OR the incoming zzti). It then
        // masks the values left waiting since the zzoz block.
        this.zzvp.zzti = this.zzvp.zzoc | this.zzvp.zzti;
        this.zzvp.zzti = this.zzvp.zztx ^ this.zzvp.zzti;
        this.zzvp.zzoj = this.zzvp.zzti ^ this.zzvp.zzoj;
        this.zzvp.zztw = this.zzvp.zzoj & this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzsn ^ this.zzvp.zztw;
        this.zzvp.zztw = this.zzvp.zzql & this.zzvp.zztw;
        this.zzvp.zzuc = this.zzvp.zzoj & this.zzvp.zzuc;
        this.zzvp.zzuc = this.zzvp.zzrc ^ this.zzvp.zzuc;
        this.zzvp.zzuc = this.zzvp.zzuc | this.zzvp.zzql;
        this.zzvp.zzqz = this.zzvp.zzoj & this.zzvp.zzqz;
        this.zzvp.zzqz = this.zzvp.zztk ^ this.zzvp.zzqz;
        this.zzvp.zzqz = this.zzvp.zzql | this.zzvp.zzqz;
        this.zzvp.zzsr = this.zzvp.zzoj & this.zzvp.zzsr;
        this.zzvp.zzsr = this.zzvp.zzro ^ this.zzvp.zzsr;
        this.zzvp.zzsr = this.zzvp.zzsr & (~this.zzvp.zzql);
        this.zzvp.zzug = this.zzvp.zzoj & this.zzvp.zzug;
        this.zzvp.zzug = this.zzvp.zzsk ^ this.zzvp.zzug;
        this.zzvp.zzqz = this.zzvp.zzug ^ this.zzvp.zzqz;
        // zzpq is written only here. Earlier steps paired the incoming zzpq with zzqg, and the
        // final zzqg combinations use this new value.
        this.zzvp.zzpq = this.zzvp.zzqz ^ this.zzvp.zzpq;
        this.zzvp.zzuj = this.zzvp.zzoj & (~this.zzvp.zzuj);
        this.zzvp.zzuj = this.zzvp.zztn ^ this.zzvp.zzuj;
        this.zzvp.zzuc = this.zzvp.zzuj ^ this.zzvp.zzuc;
        // zzpc is written only here and is paired at once with the new zzog. zzuc becomes zzog AND
        // zzpc, zztn the OR, zzqz the XOR and zzug zzog AND NOT zzpc. With zzog 1100 and zzpc 1010
        // these are 1000, 1110, 0110 and 0100.
        this.zzvp.zzpc = this.zzvp.zzuc ^ this.zzvp.zzpc;
        this.zzvp.zzuc = this.zzvp.zzog & (~this.zzvp.zzpc);
        this.zzvp.zzuc = this.zzvp.zzog ^ this.zzvp.zzuc;
        this.zzvp.zztn = this.zzvp.zzpc | this.zzvp.zzog;
        this.zzvp.zzqz = this.zzvp.zzog ^ this.zzvp.zzpc;
        this.zzvp.zzug = this.zzvp.zzog & (~this.zzvp.zzpc);
        this.zzvp.zztw = this.zzvp.zzuj ^ this.zzvp.zztw;
        // zzpg is written only here, with zztw equal to zzuj XOR (zzql AND (zzsn XOR (zzoj AND the
        // zztw from the zzoz block))).
        this.zzvp.zzpg = this.zzvp.zztw ^ this.zzvp.zzpg;
        this.zzvp.zzsh = this.zzvp.zzoj & this.zzvp.zzsh;
        this.zzvp.zzsh = this.zzvp.zztv ^ this.zzvp.zzsh;
        this.zzvp.zzsr = this.zzvp.zzsh ^ this.zzvp.zzsr;
        // zzrh is written only here and then paired with zzog. zzsr is zzog OR zzrh and zzsh is
        // zzog AND NOT zzrh, and both are used again after zzow's update.
        this.zzvp.zzrh = this.zzvp.zzsr ^ this.zzvp.zzrh;
        this.zzvp.zzsr = this.zzvp.zzog | this.zzvp.zzrh;
        this.zzvp.zzsh = this.zzvp.zzog & (~this.zzvp.zzrh);
        // zzqh is written only here, from the incoming zzqn and zztq masked by zzoc. The steps
        // after form its combinations with zzpj, zzpr and zzpz, including zzuj equal to zzqh OR
        // zzpj and zztk equal to zzqh AND zzpj.
        this.zzvp.zzqn = this.zzvp.zzqn & (~this.zzvp.zzoc);
        this.zzvp.zzqn = this.zzvp.zztq ^ this.zzvp.zzqn;
        this.zzvp.zzqh = this.zzvp.zzqn ^ this.zzvp.zzqh;
        this.zzvp.zzqn = this.zzvp.zzpr & this.zzvp.zzqh;
        this.zzvp.zztq = this.zzvp.zzpj ^ this.zzvp.zzqh;
        this.zzvp.zztv = this.zzvp.zzpr & this.zzvp.zztq;
        this.zzvp.zztw = this.zzvp.zzpj & (~this.zzvp.zzqh);
        this.zzvp.zzuj = this.zzvp.zzqh | this.zzvp.zztw;
        this.zzvp.zzsk = this.zzvp.zzpj | this.zzvp.zzqh;
        this.zzvp.zzro = this.zzvp.zzqh & (~this.zzvp.zzpj);
        this.zzvp.zztk = this.zzvp.zzqh & (~this.zzvp.zzro);
        this.zzvp.zzrc = this.zzvp.zzpz & (~this.zzvp.zzro);
        // zzsn is reused as zzoc AND NOT zzpa. Its part outside zzpi, ORed with zzok and XORed
        // with zzri, joins zzte to update zzpp, which is written only here.
        this.zzvp.zzsn = this.zzvp.zzoc & (~this.zzvp.zzpa);
        this.zzvp.zzti = this.zzvp.zzsn & (~this.zzvp.zzpi);
        this.zzvp.zzti = this.zzvp.zzok | this.zzvp.zzti;
        this.zzvp.zzti = this.zzvp.zzri ^ this.zzvp.zzti;
        this.zzvp.zzte = this.zzvp.zzti ^ this.zzvp.zzte;
        this.zzvp.zzpp = this.zzvp.zzte ^ this.zzvp.zzpp;
        // zzpp now masks values that waited since the zzoz block. zztl, zzrm and zzrs keep the
        // zzpp bits clear in them and zzrq keeps the bits set in it; these are then XORed with
        // zzth, zzud, zzse and zzue, updating zzoq, zzpm and zzou.
        this.zzvp.zztl = this.zzvp.zzpp & (~this.zzvp.zztl);
        this.zzvp.zztl = this.zzvp.zzth ^ this.zzvp.zztl;
        // This is zzoq's second update in the call. zztl, zzth and zzte are refreshed from it and
        // zzoy, and zzth is masked by zzoi only after zzoi's second update.
        this.zzvp.zzoq = this.zzvp.zztl ^ this.zzvp.zzoq;
        this.zzvp.zztl = this.zzvp.zzoq & (~this.zzvp.zzoy);
        this.zzvp.zzth = this.zzvp.zzpg | this.zzvp.zzoq;
        this.zzvp.zzte = this.zzvp.zzoq & this.zzvp.zzoy;
        this.zzvp.zzrm = this.zzvp.zzpp & (~this.zzvp.zzrm);
        this.zzvp.zzrm = this.zzvp.zzud ^ this.zzvp.zzrm;
        this.zzvp.zzrm = this.zzvp.zzrm ^ this.zzvp.zzoc;
        this.zzvp.zzud = this.zzvp.zzrm & this.zzvp.zzsm;
        this.zzvp.zzrs = this.zzvp.zzpp & (~this.zzvp.zzrs);
        this.zzvp.zzrs = this.zzvp.zzse ^ this.zzvp.zzrs;
        // This second update of zzpm uses the zzrs from the zzoz block masked by zzpp. The zzow
        // and zzog combinations further on see this value, not the one the earlier zzow-zzog block
        // used.
        this.zzvp.zzpm = this.zzvp.zzrs ^ this.zzvp.zzpm;
        this.zzvp.zzrs = this.zzvp.zzpm & (~this.zzvp.zzog);
        this.zzvp.zzse = this.zzvp.zzog | this.zzvp.zzpm;
        this.zzvp.zzrq = this.zzvp.zzpp & this.zzvp.zzrq;
        this.zzvp.zzrq = this.zzvp.zzue ^ this.zzvp.zzrq;
        this.zzvp.zzou = this.zzvp.zzrq ^ this.zzvp.zzou;
        this.zzvp.zzrq = this.zzvp.zzou & (~this.zzvp.zzpc);
        this.zzvp.zzue = this.zzvp.zzpc | this.zzvp.zzou;
        this.zzvp.zzsn = this.zzvp.zzpi & this.zzvp.zzsn;
        this.zzvp.zzsn = this.zzvp.zzsy ^ this.zzvp.zzsn;
        this.zzvp.zzsn = this.zzvp.zzok | this.zzvp.zzsn;
        this.zzvp.zzsn = this.zzvp.zzqw ^ this.zzvp.zzsn;
        this.zzvp.zztc = this.zzvp.zzsn ^ this.zzvp.zztc;
        // zzpb is written only here, with zztc XOR zzsn, where zzsn is zzqw XOR (zzok OR (zzsy XOR
        // (zzpi AND zzsn))). The new zzpb is then combined with zzqh, zzpj, zzpr, zzpz, zztg,
        // zzod, zzsc and zzol.
        this.zzvp.zzpb = this.zzvp.zztc ^ this.zzvp.zzpb;
        this.zzvp.zztc = this.zzvp.zzpb & (~this.zzvp.zzsk);
        this.zzvp.zztc = this.zzvp.zzpr & this.zzvp.zztc;
        this.zzvp.zzqw = this.zzvp.zzpb & (~this.zzvp.zzqh);
        this.zzvp.zzqw = this.zzvp.zzpr | this.zzvp.zzqw;
        this.zzvp.zzsk = this.zzvp.zzsk ^ this.zzvp.zzpb;
        this.zzvp.zztc = this.zzvp.zzsk ^ this.zzvp.zztc;
        this.zzvp.zzsy = this.zzvp.zzpb & this.zzvp.zzpj;
        this.zzvp.zzsy = this.zzvp.zzqh ^ this.zzvp.zzsy;
        this.zzvp.zzsy = this.zzvp.zzpr & this.zzvp.zzsy;
        this.zzvp.zzti = this.zzvp.zzpb & (~this.zzvp.zzro);
        this.zzvp.zzti = this.zzvp.zztw ^ this.zzvp.zzti;
        this.zzvp.zzri = this.zzvp.zzpr & this.zzvp.zzti;
        this.zzvp.zzri = this.zzvp.zztk ^ this.zzvp.zzri;
        this.zzvp.zztx = this.zzvp.zzpb & this.zzvp.zzuj;
        this.zzvp.zztx = this.zzvp.zzpj ^ this.zzvp.zztx;
        this.zzvp.zzqn = this.zzvp.zztx ^ this.zzvp.zzqn;
        this.zzvp.zzqn = this.zzvp.zzpz & this.zzvp.zzqn;
        // zzqs and zztx both start from zzod OR zztg OR zzpb. zztx is then XORed with zzpb, giving
        // (zzod OR zztg) AND NOT zzpb, and zzqs later XORs in zztg XOR zzpb.
        this.zzvp.zztx = this.zzvp.zztg | this.zzvp.zzpb;
        this.zzvp.zzqs = this.zzvp.zzod | this.zzvp.zztx;
        this.zzvp.zztx = this.zzvp.zzod | this.zzvp.zztx;
        this.zzvp.zztx = this.zzvp.zzpb ^ this.zzvp.zztx;
        this.zzvp.zzsz = this.zzvp.zzpb & (~this.zzvp.zzpj);
        this.zzvp.zzsz = this.zzvp.zztq ^ this.zzvp.zzsz;
        this.zzvp.zzsl = this.zzvp.zzpr & this.zzvp.zzsz;
        this.zzvp.zzsz = this.zzvp.zzsz & (~this.zzvp.zzpr);
        this.zzvp.zzqv = this.zzvp.zzpb & (~this.zzvp.zztk);
        this.zzvp.zzqv = this.zzvp.zzqh ^ this.zzvp.zzqv;
        // zzrr is zzpb AND zztg. zzsu drops its zzpj bits, XORs zzsp and clears the zzsc bits.
        // zztf is (zzrr XOR ((zzrr XOR zzod) OR zzpj)) ORed with zzsc, so at that point every zzsc
        // bit is set in zztf.
        this.zzvp.zzrr = this.zzvp.zzpb & this.zzvp.zztg;
        this.zzvp.zzsu = this.zzvp.zzrr & (~this.zzvp.zzpj);
        this.zzvp.zzsu = this.zzvp.zzsp ^ this.zzvp.zzsu;
        this.zzvp.zzsu = this.zzvp.zzsu & (~this.zzvp.zzsc);
        this.zzvp.zzsw = this.zzvp.zzrr & (~this.zzvp.zzod);
        this.zzvp.zztf = this.zzvp.zzrr ^ this.zzvp.zzod;
        this.zzvp.zztf = this.zzvp.zztf | this.zzvp.zzpj;
        this.zzvp.zztf = this.zzvp.zzrr ^ this.zzvp.zztf;
        this.zzvp.zztf = this.zzvp.zzsc | this.zzvp.zztf;
        this.zzvp.zzru = this.zzvp.zzpb & (~this.zzvp.zzro);
        this.zzvp.zzru = this.zzvp.zzro ^ this.zzvp.zzru;
        this.zzvp.zzru = this.zzvp.zzru & (~this.zzvp.zzpr);
        this.zzvp.zzru = this.zzvp.zzti ^ this.zzvp.zzru;
        this.zzvp.zzrc = this.zzvp.zzru ^ this.zzvp.zzrc;
        this.zzvp.zzru = this.zzvp.zztg ^ this.zzvp.zzpb;
        this.zzvp.zzqs = this.zzvp.zzru ^ this.zzvp.zzqs;
        this.zzvp.zzti = this.zzvp.zzpj & this.zzvp.zzqs;
        this.zzvp.zzti = this.zzvp.zzsc | this.zzvp.zzti;
        this.zzvp.zzqs = this.zzvp.zzpj & (~this.zzvp.zzqs);
        this.zzvp.zzrj = this.zzvp.zzod | this.zzvp.zzru;
        this.zzvp.zzpx = this.zzvp.zzrj | this.zzvp.zzpj;
        this.zzvp.zzpx = this.zzvp.zztx ^ this.zzvp.zzpx;
        this.zzvp.zztf = this.zzvp.zzpx ^ this.zzvp.zztf;
        // Masking with zzol makes zztf zero wherever zzol is clear, and it stays so until it is
        // XORed with zzti in the final zztf chain.
        this.zzvp.zztf = this.zzvp.zzol & this.zzvp.zztf;
        this.zzvp.zzrj = this.zzvp.zzrj & (~this.zzvp.zzpj);
        this.zzvp.zzpx = this.zzvp.zzpb & (~this.zzvp.zztg);
        this.zzvp.zzrt = this.zzvp.zzpx ^ this.zzvp.zzrt;
        this.zzvp.zzrt = this.zzvp.zzrt & (~this.zzvp.zzsc);
        this.zzvp.zztx = this.zzvp.zzpx ^ this.zzvp.zzod;
        this.zzvp.zzpx = this.zzvp.zzpb & (~this.zzvp.zzpx);
        this.zzvp.zzpx = this.zzvp.zzod | this.zzvp.zzpx;
        this.zzvp.zzpx = this.zzvp.zzrr ^ this.zzvp.zzpx;
        this.zzvp.zzpx = this.zzvp.zzpj & (~this.zzvp.zzpx);
        this.zzvp.zzpx = this.zzvp.zzru ^ this.zzvp.zzpx;
        this.zzvp.zzoo = this.zzvp.zzpb & this.zzvp.zzro;
        this.zzvp.zzoo = this.zzvp.zzro ^ this.zzvp.zzoo;
        this.zzvp.zzoo = this.zzvp.zzpr & (~this.zzvp.zzoo);
        this.zzvp.zzoo = this.zzvp.zzsk ^ this.zzvp.zzoo;
        this.zzvp.zzqn = this.zzvp.zzoo ^ this.zzvp.zzqn;
        this.zzvp.zzoo = this.zzvp.zzpb & (~this.zzvp.zzpj);
        this.zzvp.zzoo = this.zzvp.zzqh ^ this.zzvp.zzoo;
        this.zzvp.zzsz = this.zzvp.zzoo ^ this.zzvp.zzsz;
        this.zzvp.zzsz = this.zzvp.zzpz & (~this.zzvp.zzsz);
        this.zzvp.zzsk = this.zzvp.zzpr & (~this.zzvp.zzoo);
        this.zzvp.zzsk = this.zzvp.zzqv ^ this.zzvp.zzsk;
        this.zzvp.zzsk = this.zzvp.zzpz & this.zzvp.zzsk;
        this.zzvp.zzqv = this.zzvp.zzpb & (~this.zzvp.zztq);
        this.zzvp.zzqv = this.zzvp.zztq ^ this.zzvp.zzqv;
        this.zzvp.zztv = this.zzvp.zzqv ^ this.zzvp.zztv;
        this.zzvp.zztv = this.zzvp.zzpz & (~this.zzvp.zztv);
        this.zzvp.zztv = this.zzvp.zzri ^ this.zzvp.zztv;
        // ORing with zzof sets every zzof bit in zztv, so wherever zzof is set, the bit folded
        // into zzoi for its second update is the inverted zzsk bit.
        this.zzvp.zztv = this.zzvp.zzof | this.zzvp.zztv;
        this.zzvp.zzqv = this.zzvp.zzpr & (~this.zzvp.zzqv);
        this.zzvp.zzri = this.zzvp.zzpb & (~this.zzvp.zztw);
        this.zzvp.zzri = this.zzvp.zztq ^ this.zzvp.zzri;
        this.zzvp.zzri = this.zzvp.zzpr | this.zzvp.zzri;
        this.zzvp.zzri = this.zzvp.zzoo ^ this.zzvp.zzri;
        this.zzvp.zzsk = this.zzvp.zzri ^ this.zzvp.zzsk;
        this.zzvp.zztv = this.zzvp.zzsk ^ this.zzvp.zztv;
        this.zzvp.zzoi = this.zzvp.zztv ^ this.zzvp.zzoi;
        this.zzvp.zzth = this.zzvp.zzoi & this.zzvp.zzth;
        this.zzvp.zztv = this.zzvp.zzpb & (~this.zzvp.zzpj);
        this.zzvp.zztv = this.zzvp.zztk ^ this.zzvp.zztv;
        this.zzvp.zztk = this.zzvp.zzpr & (~this.zzvp.zztv);
        this.zzvp.zztk = this.zzvp.zztv ^ this.zzvp.zztk;
        this.zzvp.zztv = this.zzvp.zzpb & this.zzvp.zzqh;
        this.zzvp.zztv = this.zzvp.zztq ^ this.zzvp.zztv;
        this.zzvp.zztq = this.zzvp.zzpr & this.zzvp.zztv;
        this.zzvp.zztq = this.zzvp.zzpj ^ this.zzvp.zztq;
        this.zzvp.zztq = this.zzvp.zzpz & this.zzvp.zztq;
        this.zzvp.zztq = this.zzvp.zzsy ^ this.zzvp.zztq;
        // zztq is ORed with zzof and XORed with zzsz, which is zzqw XOR the zzpz-masked zzsz. The
        // result updates zzow, which is written only here.
        this.zzvp.zztq = this.zzvp.zzof | this.zzvp.zztq;
        this.zzvp.zzqw = this.zzvp.zztv ^ this.zzvp.zzqw;
        this.zzvp.zzsz = this.zzvp.zzqw ^ this.zzvp.zzsz;
        this.zzvp.zztq = this.zzvp.zzsz ^ this.zzvp.zztq;
        this.zzvp.zzow = this.zzvp.zztq ^ this.zzvp.zzow;
        // These steps combine the new zzow with the second zzpm, zzog and zzrh. zztq is zzpm AND
        // NOT zzow, and zzsz becomes zzpm AND NOT zztq, which is zzpm AND zzow. With zzpm 1100 and
        // zzow 1010, zztq is 0100 and zzsz is 1000.
        this.zzvp.zztq = this.zzvp.zzpm & (~this.zzvp.zzow);
        this.zzvp.zzsz = this.zzvp.zzpm & (~this.zzvp.zztq);
        this.zzvp.zzse = this.zzvp.zztq ^ this.zzvp.zzse;
        this.zzvp.zzse = this.zzvp.zzse & (~this.zzvp.zzrh);
        this.zzvp.zzse = this.zzvp.zzow ^ this.zzvp.zzse;
        this.zzvp.zzqw = this.zzvp.zzog | this.zzvp.zztq;
        this.zzvp.zzqw = this.zzvp.zzpm ^ this.zzvp.zzqw;
        this.zzvp.zzqw = this.zzvp.zzrh | this.zzvp.zzqw;
        this.zzvp.zztv = this.zzvp.zzog | this.zzvp.zztq;
        this.zzvp.zzsy = this.zzvp.zztq & (~this.zzvp.zzog);
        this.zzvp.zzsk = this.zzvp.zzow & (~this.zzvp.zzpm);
        this.zzvp.zzri = this.zzvp.zzog | this.zzvp.zzsk;
        this.zzvp.zzoo = this.zzvp.zzog | this.zzvp.zzsk;
        this.zzvp.zzoo = this.zzvp.zzsz ^ this.zzvp.zzoo;
        this.zzvp.zzsz = this.zzvp.zzpm | this.zzvp.zzsk;
        this.zzvp.zzri = this.zzvp.zzsz ^ this.zzvp.zzri;
        this.zzvp.zzri = this.zzvp.zzrh | this.zzvp.zzri;
        this.zzvp.zzsz = this.zzvp.zzsz & (~this.zzvp.zzog);
        this.zzvp.zzsz = this.zzvp.zzow ^ this.zzvp.zzsz;
        this.zzvp.zzri = this.zzvp.zzsz ^ this.zzvp.zzri;
        this.zzvp.zzsk = this.zzvp.zzsk & (~this.zzvp.zzog);
        this.zzvp.zzsk = this.zzvp.zztq ^ this.zzvp.zzsk;
        this.zzvp.zzsh = this.zzvp.zzsk ^ this.zzvp.zzsh;
        this.zzvp.zzsk = this.zzvp.zzpm | this.zzvp.zzow;
        this.zzvp.zzrs = this.zzvp.zzsk ^ this.zzvp.zzrs;
        this.zzvp.zzsk = this.zzvp.zzrh & (~this.zzvp.zzrs);
        this.zzvp.zzsk = this.zzvp.zzow ^ this.zzvp.zzsk;
        this.zzvp.zzqw = this.zzvp.zzrs ^ this.zzvp.zzqw;
        this.zzvp.zzrs = this.zzvp.zzow ^ this.zzvp.zzog;
        this.zzvp.zztq = this.zzvp.zzrs | this.zzvp.zzrh;
        this.zzvp.zztq = this.zzvp.zzsy ^ this.zzvp.zztq;
        this.zzvp.zzrs = this.zzvp.zzrs | this.zzvp.zzrh;
        this.zzvp.zzrs = this.zzvp.zzoo ^ this.zzvp.zzrs;
        this.zzvp.zzoo = this.zzvp.zzow ^ this.zzvp.zzpm;
        this.zzvp.zztv = this.zzvp.zzoo ^ this.zzvp.zztv;
        this.zzvp.zzsr = this.zzvp.zztv ^ this.zzvp.zzsr;
        this.zzvp.zztv = this.zzvp.zzpb & this.zzvp.zzuj;
        this.zzvp.zzqv = this.zzvp.zztv ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzpz & this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zztc ^ this.zzvp.zzqv;
        this.zzvp.zzqv = this.zzvp.zzqv & (~this.zzvp.zzof);
        this.zzvp.zzqv = this.zzvp.zzrc ^ this.zzvp.zzqv;
        // zzqg's second update. The closing combinations pair it with zzpq and zzoe: zzqv and zzrc
        // hold zzqg AND NOT zzpq; zztc, zztv and zzsz hold zzqg AND zzpq; zzoo holds zzqg AND
        // zzoe; and zzsy holds zzoe AND (zzpq XOR zzqg).
        this.zzvp.zzqg = this.zzvp.zzqv ^ this.zzvp.zzqg;
        this.zzvp.zzqv = this.zzvp.zzqg & (~this.zzvp.zzpq);
        this.zzvp.zzrc = this.zzvp.zzqg & (~this.zzvp.zzpq);
        this.zzvp.zztc = this.zzvp.zzqg & this.zzvp.zzpq;
        this.zzvp.zztv = this.zzvp.zzqg & this.zzvp.zzpq;
        this.zzvp.zzoo = this.zzvp.zzqg & this.zzvp.zzoe;
        this.zzvp.zzsy = this.zzvp.zzpq ^ this.zzvp.zzqg;
        this.zzvp.zzsy = this.zzvp.zzoe & this.zzvp.zzsy;
        this.zzvp.zzsz = this.zzvp.zzqg & this.zzvp.zzpq;
        this.zzvp.zzuj = this.zzvp.zzpb & this.zzvp.zzuj;
        this.zzvp.zzuj = this.zzvp.zztw ^ this.zzvp.zzuj;
        this.zzvp.zzsl = this.zzvp.zzuj ^ this.zzvp.zzsl;
        this.zzvp.zzsl = this.zzvp.zzpz & (~this.zzvp.zzsl);
        this.zzvp.zzsl = this.zzvp.zztk ^ this.zzvp.zzsl;
        this.zzvp.zzsl = this.zzvp.zzsl & (~this.zzvp.zzof);
        this.zzvp.zzsl = this.zzvp.zzqn ^ this.zzvp.zzsl;
        // zzpw is written only here. Wherever zzof is set, the term XORed in is zzqn alone,
        // because the zzsl chain clears the zzof bits before that final XOR.
        this.zzvp.zzpw = this.zzvp.zzsl ^ this.zzvp.zzpw;
        // zzsl is reused as zztg AND NOT zzpb, and zzqn as zzsl OR zzpb, which equals zztg OR
        // zzpb. zztk becomes zztg XOR ((zztg OR zzpb) AND NOT zzod) and feeds zzrj, zzqs and the
        // final zztf.
        this.zzvp.zzsl = this.zzvp.zztg & (~this.zzvp.zzpb);
        this.zzvp.zzqn = this.zzvp.zzsl | this.zzvp.zzpb;
        this.zzvp.zztk = this.zzvp.zzqn & (~this.zzvp.zzod);
        this.zzvp.zztk = this.zzvp.zztg ^ this.zzvp.zztk;
        this.zzvp.zzrj = this.zzvp.zztk ^ this.zzvp.zzrj;
        this.zzvp.zzti = this.zzvp.zzrj ^ this.zzvp.zzti;
        this.zzvp.zztf = this.zzvp.zzti ^ this.zzvp.zztf;
        // zztf ends as the XOR of the zzti, zzrj and zzol-masked terms with zzpa and is then
        // paired with zzsm. zzti and zzuj both get zzsm OR zztf, and zzrj and zztw both get zztf
        // AND NOT zzsm.
        this.zzvp.zztf = this.zzvp.zztf ^ this.zzvp.zzpa;
        this.zzvp.zzti = this.zzvp.zzsm | this.zzvp.zztf;
        this.zzvp.zzrj = this.zzvp.zztf & (~this.zzvp.zzsm);
        this.zzvp.zzuj = this.zzvp.zzsm | this.zzvp.zztf;
        this.zzvp.zztw = this.zzvp.zztf & (~this.zzvp.zzsm);
        this.zzvp.zzqs = this.zzvp.zztk ^ this.zzvp.zzqs;
        this.zzvp.zzqn = this.zzvp.zzqn & (~this.zzvp.zzod);
        this.zzvp.zzqn = this.zzvp.zzqn & (~this.zzvp.zzpj);
        this.zzvp.zzqn = this.zzvp.zzsw ^ this.zzvp.zzqn;
        this.zzvp.zzqn = this.zzvp.zzol & (~this.zzvp.zzqn);
        this.zzvp.zztm = this.zzvp.zzsl ^ this.zzvp.zztm;
        this.zzvp.zztm = this.zzvp.zztm | this.zzvp.zzpj;
        this.zzvp.zztm = this.zzvp.zzod ^ this.zzvp.zztm;
        this.zzvp.zztm = this.zzvp.zzsc | this.zzvp.zztm;
        this.zzvp.zzsw = this.zzvp.zzod | this.zzvp.zzsl;
        this.zzvp.zzsw = this.zzvp.zztg ^ this.zzvp.zzsw;
        this.zzvp.zzro = this.zzvp.zzpj & this.zzvp.zzsw;
        this.zzvp.zzro = this.zzvp.zztx ^ this.zzvp.zzro;
        this.zzvp.zzro = this.zzvp.zzro & (~this.zzvp.zzsc);
        this.zzvp.zzro = this.zzvp.zzpx ^ this.zzvp.zzro;
        this.zzvp.zzsw = this.zzvp.zzsw & (~this.zzvp.zzpj);
        this.zzvp.zzsw = this.zzvp.zzru ^ this.zzvp.zzsw;
        this.zzvp.zztm = this.zzvp.zzsw ^ this.zzvp.zztm;
        // zzsw becomes zzsl XOR (zzsl AND NOT zzod), that is zzsl AND zzod, and is then masked by
        // zzpj and XORed with zzsp. Through zzsu and zzro, it produces the value folded into zzpo,
        // which is written only here.
        this.zzvp.zzsw = this.zzvp.zzsl & (~this.zzvp.zzod);
        this.zzvp.zzsw = this.zzvp.zzsl ^ this.zzvp.zzsw;
        this.zzvp.zzsw = this.zzvp.zzpj & this.zzvp.zzsw;
        this.zzvp.zzsw = this.zzvp.zzsp ^ this.zzvp.zzsw;
        this.zzvp.zzsu = this.zzvp.zzsw ^ this.zzvp.zzsu;
        this.zzvp.zzsu = this.zzvp.zzol & (~this.zzvp.zzsu);
        this.zzvp.zzsu = this.zzvp.zzro ^ this.zzvp.zzsu;
        this.zzvp.zzpo = this.zzvp.zzsu ^ this.zzvp.zzpo;
        // The new zzpo is paired with zzpg. zzsu and zzsw both hold zzpo AND NOT zzpg, zzsp and
        // zzpx both hold zzpo AND zzpg, and zzro holds the XOR. With zzpo 1100 and zzpg 1010 these
        // are 0100, 1000 and 0110.
        this.zzvp.zzsu = this.zzvp.zzpo & (~this.zzvp.zzpg);
        this.zzvp.zzro = this.zzvp.zzpg ^ this.zzvp.zzpo;
        this.zzvp.zzsw = this.zzvp.zzpo & (~this.zzvp.zzpg);
        this.zzvp.zzsp = this.zzvp.zzpo & this.zzvp.zzpg;
        this.zzvp.zzpx = this.zzvp.zzpo & this.zzvp.zzpg;
        // The call ends by setting zzqq to (zzod OR zzsl) XOR zzru, where zzsl is zztg AND NOT
        // zzpb and zzru is zztg XOR zzpb. There is no return value, so this and every other field
        // written above is the call's output, left in the shared zzdc for its next reader.
        this.zzvp.zzqq = this.zzvp.zzod | this.zzvp.zzsl;
        this.zzvp.zzqq = this.zzvp.zzqq ^ this.zzvp.zzru;
    }
}
