/*
 * Spring Boot tests that run the platform-fee config, user bank card and product benefits services
 * against their real beans, persisting rows and reading them back through the same services. The
 * shared rnd helper supplies merchant, product, SKU and user ids, and signIn sets the signed-in
 * user that the services read. Each test builds its own rows from those ids and asserts on them,
 * so the tests need no particular order. The AfterEach hook signs out and clears paging, so
 * neither the user nor a pending page carries into the next test.
 */
package com.alneza.service;

import cn.hutool.core.date.DateUtil;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxPlatformFeeConfig;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.model.bcx.BcxUserBank;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.product.ProductAttrValue;
import com.alneza.common.model.user.User;
import com.alneza.common.request.BcxUserAddBankCardRequest;
import com.alneza.common.request.BcxUserEditBankCardRequest;
import com.alneza.common.request.BcxUserOperateBankCardRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.UserProductBenefitsRequest;
import com.alneza.common.request.UserProductBenefitsSaveRequest;
import com.alneza.common.request.bcx.BcxPlatformFeeConfigRequest;
import com.alneza.common.response.UserProductBenefitsResponse;
import com.alneza.service.service.BcxProductBenefitsService;
import com.alneza.service.service.BcxUserBankService;
import com.alneza.service.service.ProductAttrValueService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxPlatformFeeConfigService;
import com.github.pagehelper.PageHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.web.context.request.RequestContextHolder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static com.alneza.service.FapiaoServicesTest.rnd;
import static com.alneza.service.FapiaoServicesTest.signIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The full application context is loaded, so every autowired service below is the real
 * implementation and writes go to the configured database.
 */
@SpringBootTest
class FeeBankBenefitsServicesTest {

    @Autowired
    private BcxPlatformFeeConfigService feeService;
    @Autowired
    private BcxUserBankService bankService;
    @Autowired
    private BcxProductBenefitsService benefitsService;
    @Autowired
    private UserService userService;
    @Autowired
    private ProductService productService;
    @Autowired
    private ProductAttrValueService productAttrValueService;

    /**
     * Once the request attributes are reset, UserServiceImpl.getUserId finds no request and
     * returns null, so the next test starts signed out. clearPage drops any PageHelper page still
     * held on the thread.
     */
    @AfterEach
    void signOut() {
        RequestContextHolder.resetRequestAttributes();
        PageHelper.clearPage();
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    /**
     * Uses compareTo rather than equals so scale is ignored: "10.00" matches a computed 10.0000,
     * which BigDecimal.equals would reject.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, dec(expected).compareTo(actual), expected + " != " + actual);
    }

    /**
     * A merchant row (level 1) and a SKU row (level 4) are saved directly; create then adds the
     * product row, and the lookups must prefer SKU over product over merchant.
     */
    @Test
    void feeConfigLookupsFallBackFromSkuToProductToMerchantAndCreateUpserts() {
        int merId = rnd(), productId = rnd(), skuId = rnd();
        feeService.save(new BcxPlatformFeeConfig().setLevel(1).setMerId(merId).setSellFee(dec("0.01")));
        BcxPlatformFeeConfig sku = new BcxPlatformFeeConfig().setLevel(4).setSkuId(skuId).setSellFee(dec("0.04"));
        feeService.save(sku);
        BcxPlatformFeeConfigRequest request = new BcxPlatformFeeConfigRequest();
        // A request with no product id is rejected before anything is written.
        assertThrows(CrmebException.class, () -> feeService.create(request));
        request.setProductId(productId);
        request.setSellFeeType(0);
        request.setSellFee(dec("0.03"));
        assertTrue(feeService.create(request));
        request.setSellFee(dec("0.05"));
        // Creating again for the same product updates the existing row; the count of 1 on the next
        // line proves no second insert.
        assertTrue(feeService.create(request));
        assertEquals(1, feeService.lambdaQuery().eq(BcxPlatformFeeConfig::getProductId, productId).count());
        BcxPlatformFeeConfig product = feeService.queryByProductId(productId);
        // Rows made by create for a product get level 3.
        assertEquals(3, product.getLevel());
        assertAmount("0.05", product.getSellFee());

        assertEquals(sku.getId(), feeService.queryByAnyId(merId, productId, skuId).getId());
        assertEquals(product.getId(), feeService.queryByAnyId(merId, productId, 0).getId());
        // An unknown SKU id falls back to the product row, the same as SKU id 0.
        assertEquals(product.getId(), feeService.queryByAnyId(merId, productId, rnd()).getId());
        assertAmount("0.01", feeService.queryByAnyId(merId, 0, 0).getSellFee());
        // With every id 0 no level matches, so the result is null rather than an exception.
        assertNull(feeService.queryByAnyId(0, 0, 0));
        assertEquals(sku.getId(), feeService.queryBySkuId(skuId).getId());
        assertEquals(1, feeService.queryPagedList(new BcxPlatformFeeConfig().setId(sku.getId()), new PageParamRequest()).getTotal());
        // Unfiltered, the page counts every row in the table, so only a lower bound of the three
        // rows made here can be asserted.
        assertTrue(feeService.queryPagedList(new BcxPlatformFeeConfig(), new PageParamRequest()).getTotal() >= 3);

        BcxPlatformFeeConfigRequest update = new BcxPlatformFeeConfigRequest();
        update.setId(sku.getId());
        update.setSellFee(dec("0.06"));
        assertTrue(feeService.update(update));
        // An update that sets only the fee keeps the row's level.
        assertEquals(4, feeService.queryById(sku.getId()).getLevel());
        assertAmount("0.06", feeService.queryBySkuId(skuId).getSellFee());
        update.setId(-1);
        // An id with no row makes update throw instead of returning false.
        assertThrows(CrmebException.class, () -> feeService.update(update));
        assertTrue(feeService.delete(product.getId()));
        assertNull(feeService.queryByProductId(productId));
    }

    /**
     * Fee type 0 charges a rate on the amount and type 1 a fixed fee per unit; any other type
     * throws. For sell, 200 × 0.05 = 10.00 by rate; for lease, 2.00 × 3 units = 6.00 per unit.
     */
    @Test
    void feesByRateOrPerUnitForSellLeaseAndInstalmentPeriods() {
        BcxPlatformFeeConfig config = new BcxPlatformFeeConfig().setSellFeeType(0).setSellFee(dec("0.05")).setSellFeePriority(1)
                .setLeaseFeeType(1).setLeaseFee(dec("2.00")).setLeaseFeePriority(2)
                .setInstalmentFeeType(0).setPeriod3Fee(dec("0.01")).setPeriod6Fee(dec("0.02")).setPeriod9Fee(dec("0.03")).setPeriod12Fee(dec("0.04")).setInstalmentFeePriority(3);
        assertAmount("10.00", feeService.calcSellPlatformFee(config, dec("200"), 3));
        assertAmount("6.00", feeService.calcLeasePlatformFee(config, dec("200"), 3));
        // Instalment fees take the rate of the chosen period: 100 × 0.01 = 1.00 for 3 periods,
        // rising to 4.00 for 12; the count 2 does not enter a rate fee.
        assertAmount("1.00", feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 3));
        assertAmount("2.00", feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 6));
        assertAmount("3.00", feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 9));
        assertAmount("4.00", feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 12));
        // Only 3, 6, 9 and 12 periods have a configured fee, so 5 throws.
        assertThrows(CrmebException.class, () -> feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 5));

        // calcPlatformFee picks the calculation by business type: 0 sell, 2 lease, 3 instalment;
        // type 1 throws here, and the same types pick the priority.
        assertAmount("10.00", feeService.calcPlatformFee(config, 0, dec("200"), 3, null));
        assertAmount("6.00", feeService.calcPlatformFee(config, 2, dec("200"), 3, null));
        assertAmount("4.00", feeService.calcPlatformFee(config, 3, dec("100"), 2, 12));
        assertThrows(CrmebException.class, () -> feeService.calcPlatformFee(config, 1, dec("100"), 1, 3));
        assertEquals(1, feeService.calcPlatformFeePriority(config, 0));
        assertEquals(2, feeService.calcPlatformFeePriority(config, 2));
        assertEquals(3, feeService.calcPlatformFeePriority(config, 3));
        assertThrows(CrmebException.class, () -> feeService.calcPlatformFeePriority(config, 1));

        config.setSellFeeType(1).setSellFee(dec("1.50")).setLeaseFeeType(0).setLeaseFee(dec("0.10")).setInstalmentFeeType(1);
        // Per unit now: sell 1.50 × 3 = 4.50; lease by rate 200 × 0.10 = 20.00; instalment for 6
        // periods 0.02 × 2 = 0.04.
        assertAmount("4.50", feeService.calcSellPlatformFee(config, dec("200"), 3));
        assertAmount("20.00", feeService.calcLeasePlatformFee(config, dec("200"), 3));
        assertAmount("0.04", feeService.calcInstalmentPlatformFee(config, dec("100"), 2, 6));
        config.setSellFeeType(2).setLeaseFeeType(2).setInstalmentFeeType(2);
        assertThrows(CrmebException.class, () -> feeService.calcSellPlatformFee(config, dec("1"), 1));
        assertThrows(CrmebException.class, () -> feeService.calcLeasePlatformFee(config, dec("1"), 1));
        assertThrows(CrmebException.class, () -> feeService.calcInstalmentPlatformFee(config, dec("1"), 1, 3));
    }

    private BcxUserAddBankCardRequest card(String no, int isDefault) {
        BcxUserAddBankCardRequest request = new BcxUserAddBankCardRequest();
        request.setBankName("银行");
        request.setBankCardNo(no);
        request.setCardholder("张三");
        request.setIsDefault(isDefault);
        return request;
    }

    /**
     * Flags are ordered by id, so the printed list follows the order the cards were bound.
     */
    private List<Integer> defaults(int uid) {
        return bankService.lambdaQuery().eq(BcxUserBank::getUid, uid).orderByAsc(BcxUserBank::getId).list()
                .stream().map(BcxUserBank::getIsDefault).collect(Collectors.toList());
    }

    private BcxUserOperateBankCardRequest operate(Long id) {
        BcxUserOperateBankCardRequest request = new BcxUserOperateBankCardRequest();
        request.setId(id);
        return request;
    }

    /**
     * Binding, defaulting, editing and unbinding must always leave exactly one default card per
     * user.
     */
    @Test
    void bankCardsKeepExactlyOneDefault() {
        int uid = rnd();
        String prefix = "62" + uid;
        signIn(uid);
        // The user's first card becomes the default even though it was bound with isDefault 0.
        assertTrue(bankService.bindBankCard(card(prefix + "1", 0)));
        bankService.bindBankCard(card(prefix + "2", 0));
        assertEquals("[1, 0]", defaults(uid).toString());
        bankService.bindBankCard(card(prefix + "3", 1));
        // Binding with isDefault 1 clears the flag on the older cards.
        assertEquals("[0, 0, 1]", defaults(uid).toString());
        // Binding a card number the user already has throws.
        assertThrows(CrmebException.class, () -> bankService.bindBankCard(card(prefix + "1", 0)));

        List<BcxUserBank> cards = bankService.getPage(new PageParamRequest()).getList();
        assertEquals(3, cards.size());
        // Sorted by card number, index 0 is the card ending 1, index 1 the one ending 2.
        cards.sort((a, b) -> a.getBankCardNo().compareTo(b.getBankCardNo()));
        assertTrue(bankService.setBankCardDefault(operate(cards.get(1).getId())));
        assertEquals("[0, 1, 0]", defaults(uid).toString());

        BcxUserEditBankCardRequest edit = new BcxUserEditBankCardRequest();
        edit.setId(cards.get(0).getId());
        edit.setBankCardNo(prefix + "9");
        edit.setIsDefault(1);
        assertTrue(bankService.editBankCard(edit));
        assertEquals(prefix + "9", bankService.getById(edit.getId()).getBankCardNo());
        assertEquals("[1, 0, 0]", defaults(uid).toString());
        edit.setBankCardNo(prefix + "3");
        // Editing a card to another of the user's card numbers throws as a duplicate.
        assertThrows(CrmebException.class, () -> bankService.editBankCard(edit));

        assertTrue(bankService.unbindBankCard(operate(cards.get(0).getId())));
        // Unbinding the default card passes the default to a remaining card; here the lower-id
        // card ending 2.
        assertEquals("[1, 0]", defaults(uid).toString());

        // A different user is signed in: each operation on the first user's cards throws, and the
        // count check shows nothing was removed.
        signIn(rnd());
        assertThrows(CrmebException.class, () -> bankService.setBankCardDefault(operate(cards.get(1).getId())));
        assertThrows(CrmebException.class, () -> bankService.unbindBankCard(operate(cards.get(1).getId())));
        edit.setId(cards.get(1).getId());
        edit.setBankCardNo(prefix + "8");
        assertThrows(CrmebException.class, () -> bankService.editBankCard(edit));
        assertEquals(2, defaults(uid).size());
    }

    /**
     * The SKU's brokerage 10 plus brokerageTwo 5 gives a total of 15, which caps any separate
     * brokerage a distributor saves.
     */
    @Test
    void benefitsValidNowListedForTheDistributorAndConfigCappedByTotalBrokerage() {
        Product product = new Product().setName("权益商品").setIsSub(true);
        productService.save(product);
        productAttrValueService.save(new ProductAttrValue().setProductId(product.getId()).setType(0).setBrokerage(10).setBrokerageTwo(5));
        User company = new User().setAccount("org_" + rnd()).setUserType(1).setIsPromoter(true).setSpreadUid(0);
        userService.save(company);
        Date now = new Date();
        String name = "权益" + company.getAccount();
        BcxProductBenefits valid = new BcxProductBenefits().setProductId(product.getId()).setProductName(name).setCompanyId(company.getAccount())
                .setAuthStartTime(DateUtil.offsetDay(now, -1)).setAuthEndTime(DateUtil.offsetDay(now, 1)).setIsEnableConfig(0).setBrokerage(0);
        // The "open" row has no auth times and belongs to another company; "expired" and "future"
        // fall outside the window.
        BcxProductBenefits open = new BcxProductBenefits().setProductId(product.getId()).setProductName(name).setCompanyId("org_other" + rnd());
        BcxProductBenefits expired = new BcxProductBenefits().setProductId(product.getId()).setProductName(name).setCompanyId(company.getAccount())
                .setAuthEndTime(DateUtil.offsetDay(now, -1));
        BcxProductBenefits future = new BcxProductBenefits().setProductId(product.getId()).setProductName(name).setCompanyId(company.getAccount())
                .setAuthStartTime(DateUtil.offsetDay(now, 1));
        benefitsService.saveBatch(Arrays.asList(valid, open, expired, future));
        // The product lookup returns valid and open only, so a row without bounds counts as
        // current while expired and future ones do not.
        assertEquals(2, benefitsService.findListByProductId(product.getId()).size());
        // The company lookup matches companyId against the account, so only the current row of
        // this company comes back.
        List<BcxProductBenefits> ofCompany = benefitsService.findListByCompanyId(company.getAccount());
        assertEquals(1, ofCompany.size());
        assertEquals(valid.getId(), ofCompany.get(0).getId());

        signIn(company.getId());
        UserProductBenefitsRequest search = new UserProductBenefitsRequest();
        search.setProductName(name);
        List<UserProductBenefitsResponse> page = benefitsService.getPage(search, new PageParamRequest()).getList();
        assertEquals(1, page.size());
        assertEquals(15, page.get(0).getBrokerageTotal());

        UserProductBenefitsSaveRequest save = new UserProductBenefitsSaveRequest();
        save.setId(valid.getId().toString());
        save.setIsEnableConfig(1);
        // Enabling a separate config without a brokerage throws, and so does 16, being above the
        // total of 15.
        assertThrows(CrmebException.class, () -> benefitsService.saveConfig(save));
        save.setBrokerage(16);
        assertThrows(CrmebException.class, () -> benefitsService.saveConfig(save));
        save.setBrokerage(15);
        assertTrue(benefitsService.saveConfig(save));
        assertEquals(15, benefitsService.getById(valid.getId()).getBrokerage());
        save.setId(open.getId().toString());
        // A benefit of another company is rejected for the signed-in distributor.
        assertThrows(CrmebException.class, () -> benefitsService.saveConfig(save));

        // A promoter whose spread uid is the company still gets an empty list, since the benefits
        // are listed only for the company's own account.
        User follower = new User().setUserType(1).setIsPromoter(true).setSpreadUid(company.getId());
        userService.save(follower);
        signIn(follower.getId());
        assertTrue(benefitsService.getPage(search, new PageParamRequest()).getList().isEmpty());
    }
}
