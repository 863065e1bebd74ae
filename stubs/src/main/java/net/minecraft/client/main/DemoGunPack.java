// Stand-in for a TaCZ gun pack (host: TaCZ), made by the start itself: a gun with a scope whose
// model has, per lens, an ocular bone (a round glass in the texture's middle third) and a division
// bone (a black face with a round opening and a cross-hair in the first third), and a view bone
// for its eye point. --zooms, --views and --zoom-number set its zoom levels, views and stored
// zoom number; --sight adds a second, non-optical lens above with its own view; --hud makes the
// first lens an emissive-only HUD.
package net.minecraft.client.main;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;
import com.tacz.guns.item.GunItem;

import host.StartOptions;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the whole pack in code when loaded. Textures are drawn pixel by pixel and stored as PNG
 * bytes in the resource manager. The scope and gun models are put together from parts and cubes.
 * The indexes are registered straight through TimelessAPI, whereas TaCZ reads a pack's models,
 * textures and index files from the pack itself.
 */
final class DemoGunPack {
    static final ResourceLocation GUN = new ResourceLocation("tacz", "demo_rifle");
    static final ResourceLocation SCOPE = new ResourceLocation("tacz", "demo_scope");
    private static final ResourceLocation SCOPE_TEXTURE = new ResourceLocation("tacz", "textures/attachment/demo_scope.png");
    private static final ResourceLocation GUN_TEXTURE = new ResourceLocation("tacz", "textures/gun/demo_rifle.png");
    private static final float THIRD = 1.0F / 3.0F;

    private DemoGunPack() {}

    static ItemStack load(ResourceManager resources, StartOptions options) throws IOException {
        resources.add(SCOPE_TEXTURE, png(192, 64, DemoGunPack::scopePixel));
        resources.add(GUN_TEXTURE, png(16, 16, (x, y) -> 0xFF606068));
        boolean sight = options.has("sight");
        BedrockPart root = new BedrockPart("scope");
        BedrockPart tube = new BedrockPart("tube");
        tube.cubes.add(new BedrockCubeBox(-1.5F, -1.5F, -8, 3, 3, 7.8F, 2 * THIRD, 0, 1, 1));
        root.children.add(tube);
        BedrockAttachmentModel model = new BedrockAttachmentModel(new BedrockModelPOJO(List.of(root)), BedrockVersion.NEW, true, sight);
        for (int lens = 0; lens < (sight ? 2 : 1); lens++) {
            float height = lens * 3.5F;
            BedrockPart ocular = bone("ocular_" + lens, height, 0);
            BedrockPart glass = ocular;
            if (lens == 0 && options.has("hud")) {
                glass = new BedrockPart("hud_" + lens);
                glass.illuminated = true;
                ocular.children.add(glass);
            }
            glass.cubes.add(new BedrockCubeBox(-1, -1, 0, 2, 2, 0, THIRD, 0, 2 * THIRD, 1));
            BedrockPart division = bone("division_" + lens, height, 0.1F);
            division.cubes.add(new BedrockCubeBox(-1, -1, 0, 2, 2, 0, 0, 0, THIRD, 1));
            BedrockPart view = bone("view_" + lens, height, 0);
            root.children.addAll(List.of(ocular, division, view));
            model.addLens(List.of(root, ocular), List.of(root, division), lens == 0);
            model.addScopeView(List.of(root, view));
        }
        int[] views = options.floats("views", "1").stream().mapToInt(Float::intValue).toArray();
        float[] zooms = new float[options.floats("zooms", "4").size()];
        for (int i = 0; i < zooms.length; i++) zooms[i] = options.floats("zooms", "4").get(i);
        TimelessAPI.registerClientAttachmentIndex(SCOPE, new ClientAttachmentIndex(model, SCOPE_TEXTURE, views, zooms));

        BedrockPart body = new BedrockPart("gun");
        body.cubes.add(new BedrockCubeBox(-0.75F, -4, -14, 1.5F, 2.4F, 15, 0, 0, 1, 1));
        BedrockGunModel gun = new BedrockGunModel(new BedrockModelPOJO(List.of(body)), BedrockVersion.NEW);
        gun.setScope(model, SCOPE_TEXTURE);
        TimelessAPI.registerClientGunIndex(GUN, new ClientGunIndex(gun, GUN_TEXTURE));
        return GunItem.create(GUN, SCOPE, options.getInt("zoom-number", 0));
    }

    static void setZoomNumber(ItemStack gun, int zoomNumber) {
        gun.m_41784_().m_128469_("Attachment" + AttachmentType.SCOPE.name()).m_128469_("tag")
                .m_128405_(AttachmentItemDataAccessor.ZOOM_NUMBER_TAG, zoomNumber);
    }

    private static BedrockPart bone(String name, float y, float z) {
        BedrockPart part = new BedrockPart(name);
        part.y = y;
        part.z = z;
        return part;
    }

    /** ARGB of the scope texture: reticle face, ocular glass and body, 64 pixels each. */
    private static int scopePixel(int x, int y) {
        double dx = x % 64 - 31.5, dy = y - 31.5, distance = Math.hypot(dx, dy);
        if (x < 64) {
            boolean crossHair = Math.abs(dx) < 1 || Math.abs(dy) < 1;
            return distance < 28 && !crossHair ? 0x00000000 : 0xFF000000;
        }
        if (x < 128) return distance < 30 ? 0xFF1E2832 : 0x00000000;
        return 0xFF46464B;
    }

    private static byte[] png(int width, int height, IntBinaryOperator argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, argb.applyAsInt(x, y));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
