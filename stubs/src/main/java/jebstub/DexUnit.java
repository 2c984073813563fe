/* Stand-in for JEB (commercial, not served by any registry): part of a small host that holds a real dex file read with dexlib2. */
package jebstub;

import com.pnfsoftware.jeb.core.units.code.android.IDexUnit;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDalvikInstruction;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexPackage;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexString;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Field;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.reference.FieldReference;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.util.ReferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A dex unit made from a .dex file or an .apk's classes.dex. Strings, types, fields and methods
 * are numbered by the unit as it meets them; a member of a class in the file is one object,
 * whether reached through its class or through an index.
 */
public class DexUnit implements IDexUnit {
    private final List<DexClass> classes = new ArrayList<>();
    private final Map<String, DexClass> byType = new HashMap<>();
    private final Map<String, DexClass> bySignature = new HashMap<>();
    private final Map<String, DexPackage> packages = new HashMap<>();
    private final Pool<String> strings = new Pool<>();
    private final Pool<String> types = new Pool<>();
    private final Pool<DexField> fields = new Pool<>();
    private final Pool<DexMethod> methods = new Pool<>();

    public static DexUnit open(File file) throws IOException {
        return new DexUnit(DexFileFactory.loadDexFile(file, Opcodes.getDefault()));
    }

    private DexUnit(DexBackedDexFile dex) {
        for (ClassDef def : dex.getClasses()) {
            String type = def.getType();
            String path = type.substring(1, Math.max(type.lastIndexOf('/'), 0) + 1);
            String pkg = path.isEmpty() ? "" : path.substring(0, path.length() - 1).replace('/', '.');
            DexClass cls = new DexClass(this, type, def.getSuperclass(), def.getAccessFlags(), addPackage(pkg));
            classes.add(cls);
            byType.put(type, cls);
            bySignature.put(type, cls);
            def.getFields().forEach(f -> cls.fields.add(fields.get(intern(f))));
            def.getMethods().forEach(m -> cls.methods.add(methods.get(intern(m))));
        }
        for (ClassDef def : dex.getClasses()) {
            for (Method m : def.getMethods()) {
                if (m.getImplementation() == null) {
                    continue;
                }
                List<IDalvikInstruction> code = new ArrayList<>();
                for (Instruction insn : m.getImplementation().getInstructions()) {
                    code.add(new DalvikInstruction(this, dex.getOpcodes(), insn));
                }
                methods.get(intern(m)).setInstructions(code);
            }
        }
    }

    int intern(String string) {
        return strings.intern(string, () -> string);
    }

    int internType(String type) {
        return types.intern(type, () -> type);
    }

    int intern(FieldReference f) {
        return fields.intern(ReferenceUtil.getFieldDescriptor(f),
                () -> new DexField(this, f.getDefiningClass(), f.getName(), f.getType()));
    }

    int intern(MethodReference m) {
        return methods.intern(ReferenceUtil.getMethodDescriptor(m), () -> new DexMethod(this, m.getDefiningClass(),
                m.getName(), m.getParameterTypes().stream().map(CharSequence::toString).toList(), m.getReturnType()));
    }

    /** The current signature of a type defined in the file (arrays too), else the descriptor itself. */
    String signatureOf(String descriptor, boolean effective) {
        int dims = 0;
        while (descriptor.charAt(dims) == '[') {
            dims++;
        }
        DexClass cls = effective ? byType.get(descriptor.substring(dims)) : null;
        return cls == null ? descriptor : descriptor.substring(0, dims) + cls.getSignature();
    }

    void signatureChanged(DexClass cls, String oldSignature) {
        bySignature.remove(oldSignature);
        bySignature.put(cls.getSignature(), cls);
    }

    @Override
    public List<DexClass> getClasses() {
        return classes;
    }

    @Override
    public IDexClass getClass(String signature) {
        return bySignature.get(signature);
    }

    @Override
    public IDexString getString(int index) {
        String value = strings.get(index);
        return value == null ? null : () -> value;
    }

    @Override
    public DexField getField(int index) {
        return fields.get(index);
    }

    @Override
    public DexMethod getMethod(int index) {
        return methods.get(index);
    }

    @Override
    public IDexPackage getPackage(String name) {
        return packages.get(name);
    }

    @Override
    public DexPackage addPackage(String name) {
        return packages.computeIfAbsent(name, DexPackage::new);
    }

    @Override
    public boolean moveTo(IDexClass dexClass, IDexPackage destination) {
        ((DexClass) dexClass).setPackage((DexPackage) destination);
        return true;
    }

    private static final class Pool<T> {
        private final List<T> items = new ArrayList<>();
        private final Map<String, Integer> indexes = new HashMap<>();

        int intern(String key, Supplier<T> make) {
            return indexes.computeIfAbsent(key, k -> {
                items.add(make.get());
                return items.size() - 1;
            });
        }

        T get(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }
    }
}
