/*
 * Loads the stored page configurations for the PlInfo and ItemInfo pages and adds a built-in
 * default entry for every enum constant whose name is missing from the stored list. The two enums
 * below supply those defaults, with fixed visibility and editability, type COLUMN and order 0.
 */
package se.tortevio.pda.util.copy;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.webserver.PageConfigurationService;

@Component
public class PageConfigurationHelper
{
    private final PageConfigurationService pageConfigService;

    @Autowired
    public PageConfigurationHelper(PageConfigurationService pageConfigService)
    {
        this.pageConfigService = pageConfigService;
    }

    /**
     * The list returned by the service is changed in place, so it must be modifiable or the merge
     * throws UnsupportedOperationException.
     */
    public List<PageConfiguration> getEslInfoPageConfigurations() throws IOException, NotBoundException
    {
        List<PageConfiguration> pageConfigurations = pageConfigService.getPageConfiguration("PlInfo");
        mergeWithDefaultConfiguration(PlInfoPageConfiguration.class, pageConfigurations);

        return pageConfigurations;
    }

    public List<PageConfiguration> getItemInfoPageConfigurations() throws IOException, NotBoundException
    {
        List<PageConfiguration> pageConfigurations = pageConfigService.getPageConfiguration("ItemInfo");
        mergeWithDefaultConfiguration(ItemInfoPageConfiguration.class, pageConfigurations);

        return pageConfigurations;
    }

    /**
     * Stored entries always win. A default is appended, in enum declaration order, only when no
     * stored entry has exactly the same name. For example, if only PRICE is stored for ItemInfo,
     * the other ten constants are appended after it.
     */
    private <E extends PageConfiguration> void mergeWithDefaultConfiguration(Class<E> defaultClass, List<PageConfiguration> pageConfigurations)
    {
        for (PageConfiguration defaultConfiguration : defaultClass.getEnumConstants())
        {
            boolean configurationFound = false;
            for (PageConfiguration pageConfiguration : pageConfigurations)
            {
                if (defaultConfiguration.getName().equals(pageConfiguration.getName()))
                {
                    configurationFound = true;
                    break;
                }
            }

            if (!configurationFound)
            {
                pageConfigurations.add(defaultConfiguration);
            }
        }
    }


    /**
     * Each constant's argument is its default visibility. All constants report type COLUMN and
     * order 0, and none is editable or item data.
     */
    public enum PlInfoPageConfiguration implements PageConfiguration
    {
        PLID(false),
        ITEMID(true),
        ITEM_NAME(true),
        PRICE(true),
        ITEMDPTIDREF(true),
        ESLTYPE(true),
        PLSTATE(true),
        MODEL(true),
        PLLOCATION(false),
        FACINGS(false),
        PLBATTERYSTATUS(true),
        FRAMETRANSMITTED(false),
        ESLWORKTIME(false),
        PRELOAD(false),
        FIRSTLINKTIME(true),
        LASTLINKTIME(true),
        LASTOKUPDATE(true),
        LASTUPDATETIME(true),
        PRICESTATUS(true),
        ROAMLEVEL(true),
        ROAMSWEEP(true),
        TIMEENTEREDINROAMING(true);

        private static final String PAGE_NAME = "PlInfo";
        private Type type = Type.COLUMN;
        private boolean visible;

        PlInfoPageConfiguration(boolean visible)
        {
            this.visible = visible;
        }

        @Override
        public String getPageName()
        {
            return PAGE_NAME;
        }

        @Override
        public boolean isEditable()
        {
            return false;
        }

        @Override
        public boolean isItemData()
        {
            return false;
        }

        @Override
        public String getName()
        {
            return name();
        }

        @Override
        public Integer getOrder()
        {
            return 0;
        }

        @Override
        public Type getType()
        {
            return type;
        }

        @Override
        public boolean isVisible()
        {
            return visible;
        }
    }

    /**
     * Each constant takes its default visibility and then its editability; only SUPPLIER and
     * PACKAGE_SIZE are editable.
     */
    public enum ItemInfoPageConfiguration implements PageConfiguration
    {
        ITEMDPTIDREF(true, false),
        ITEM_NAME(true, false),
        PRICE(true, false),
        UNIT_PRICE(true, false),
        DISCOUNT_PRICE(true, false),
        DISCOUNT_UNIT_PRICE(true, false),
        STOCK(true, false),
        SUPPLIER(true, true),
        PACKAGE_SIZE(true, true),
        ITEMIPF(true, false),
        PFI_UPDATE_TIME(true, false);

        private static final String PAGE_NAME = "ItemInfo";
        private Type type = Type.COLUMN;
        private boolean visible;
        private boolean editable;

        ItemInfoPageConfiguration(boolean visible, boolean editable)
        {
            this.visible = visible;
            this.editable = editable;
        }

        @Override
        public String getPageName()
        {
            return PAGE_NAME;
        }

        @Override
        public boolean isItemData()
        {
            return false;
        }

        @Override
        public String getName()
        {
            return name();
        }

        @Override
        public Integer getOrder()
        {
            return 0;
        }

        @Override
        public Type getType()
        {
            return type;
        }

        @Override
        public boolean isVisible()
        {
            return visible;
        }

        @Override
        public boolean isEditable()
        {
            return editable;
        }
    }

}
